/*
 * Builds the list view from a ListAdapter of type ID_RENDERER and fills it by asking
 * DLnA.upnpServiceController for the devices that pass CallableRendererFilter. Rows are
 * DeviceDisplay objects, or a Text placeholder when none are found, and every list ends with a
 * ShowMore row that runs the query again. Tapping a device makes it the selected renderer and
 * shows its name in a toast; stopCasting clears that selection. The list is a snapshot, rebuilt
 * only when the view is created or the refresh row is tapped.
 */
package com.bridalio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.dlna.DeviceDisplay;
import com.bridalio.player.R;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Toast;
import com.dlna.main.DLnA;

import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IUpnpDevice;

import java.util.ArrayList;

/**
 * Tab of the DLNA renderers found on the network. A tap on one makes it the renderer streams are
 * cast to.
 */
public class DLnAFragment extends Fragment {
	public static final int ID_RENDERER = 4;
	ListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity controller = (MainActivity) getActivity();
		adapter = new ListAdapter(controller, ID_RENDERER, null, -1, -1);
		ListView lvRenderer = adapter.newListView(new IListAdapter.setOnItemClickListener() {
			@Override
			public void onClick(int typeAdapter, Object param, int index) {
				// The Text placeholder matches neither branch, so tapping it does nothing.
				if (param instanceof DeviceDisplay) {
					DLnA.upnpServiceController.setSelectedRenderer(((DeviceDisplay) param).getDevice());
					// param.toString() is the device's friendly name, which goes into the toast
					// text.
					Toast.show(getActivity(), getString(R.string.drawer_renderer_selected, param.toString()), 0);
				} else if (param instanceof ListAdapter.ShowMore) {
					getRenderers();
				}
			}
		});
		getRenderers();
		return lvRenderer;
	}

	/**
	 * Lists the renderers known now, then a row to look again.
	 */
	private void getRenderers() {
		ArrayList<Object> rows = new ArrayList<Object>();
		// When the UPnP controller is null, no devices are added, and the list shows only the
		// placeholder and the refresh row.
		if (DLnA.upnpServiceController != null) {
			for (IUpnpDevice device : DLnA.upnpServiceController.getServiceListener()
					.getFilteredDeviceList(new CallableRendererFilter())) {
				rows.add(new DeviceDisplay(device));
			}
		}
		if (rows.isEmpty())
			rows.add(new ListAdapter.Text(getString(R.string.drawer_no_renderer)));
		rows.add(new ListAdapter.ShowMore(getString(R.string.drawer_refresh)));
		adapter.setContents(rows);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Casting stops with the stream: the renderer is let go.
	 */
	public void stopCasting() {
		if (DLnA.upnpServiceController != null)
			DLnA.upnpServiceController.setSelectedRenderer(null);
	}
}
