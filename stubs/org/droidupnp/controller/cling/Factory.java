/*
 * Stand-in for DroidUPnP's Cling factory and the UPnP network behind it, which can't be had here.
 * The service controller it makes finds one media renderer on the network when resumed; renderer
 * commands play an item on the selected renderer (it fetches and shows nothing).
 */
package org.droidupnp.controller.cling;

import android.app.Activity;
import android.content.Context;

import com.bridalio.utils.Log;

import org.droidupnp.controller.upnp.IUpnpServiceController;
import org.droidupnp.model.upnp.ICallableFilter;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.IRendererState;
import org.droidupnp.model.upnp.IServiceListener;
import org.droidupnp.model.upnp.IUpnpDevice;
import org.droidupnp.model.upnp.didl.IDIDLItem;

import java.util.ArrayList;
import java.util.Collection;

public class Factory {
	private ServiceController controller;

	public IUpnpServiceController createUpnpServiceController(Context ctx) {
		controller = new ServiceController();
		return controller;
	}

	public IRendererState createRendererState() {
		return new IRendererState() {
		};
	}

	/** Commands go to the renderer selected on the last controller made. */
	public IRendererCommand createRendererCommand(IRendererState rs) {
		return new RendererCommand(controller);
	}

	/** The media renderer on the network. */
	static class Renderer implements IUpnpDevice {
		static final Renderer DEVICE = new Renderer();

		String playingUri;

		@Override
		public String getFriendlyName() {
			return "Media Renderer";
		}

		@Override
		public String getDeviceType() {
			return "urn:schemas-upnp-org:device:MediaRenderer:1";
		}
	}

	static class ServiceController implements IUpnpServiceController, IServiceListener {
		private final ArrayList<IUpnpDevice> devices = new ArrayList<IUpnpDevice>();
		private IUpnpDevice selectedRenderer;

		@Override
		public void resume(Activity activity) {
			// The search answers at once: the renderer is on the network.
			if (!devices.contains(Renderer.DEVICE)) {
				devices.add(Renderer.DEVICE);
			}
		}

		@Override
		public IServiceListener getServiceListener() {
			return this;
		}

		@Override
		public Collection<IUpnpDevice> getFilteredDeviceList(ICallableFilter filter) {
			ArrayList<IUpnpDevice> list = new ArrayList<IUpnpDevice>();
			for (IUpnpDevice device : devices) {
				if (filter.accept(device)) {
					list.add(device);
				}
			}
			return list;
		}

		@Override
		public void setSelectedRenderer(IUpnpDevice renderer) {
			selectedRenderer = renderer;
		}

		@Override
		public IUpnpDevice getSelectedRenderer() {
			return selectedRenderer;
		}
	}

	static class RendererCommand implements IRendererCommand {
		private final ServiceController controller;

		RendererCommand(ServiceController controller) {
			this.controller = controller;
		}

		@Override
		public void launchItem(IDIDLItem item) {
			IUpnpDevice device = controller != null ? controller.getSelectedRenderer() : null;
			if (device instanceof Renderer) {
				((Renderer) device).playingUri = item.getURI();
				Log.i("DLNA renderer " + device.getFriendlyName() + " plays " + item.getTitle() + " from " + item.getURI());
			}
		}
	}
}
