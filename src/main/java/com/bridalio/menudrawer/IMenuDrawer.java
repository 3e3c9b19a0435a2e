package com.bridalio.menudrawer;

import com.bridalio.data.Channel;
import com.bridalio.data.User;

/**
 * Callbacks of the menu drawers: a row of the left menu, and the channel actions of the right
 * one.
 */
public interface IMenuDrawer {

	public interface setOnItemClickListener {
		/**
		 * item is the Item clicked; menu may be null.
		 */
		void onItemMenuClick(LeftMenuDrawerView menu, Object item);

		void onChannelClick(Channel channel);

		void onChannelPreviewClick(Channel channel);

		/**
		 * command is the Item chosen in the channel menu.
		 */
		void onChannelClickDone(Channel channel, Item command);

		void onSendMessage(User user);
	}
}
