package com.lib.cling;

public final class R {
	public static final class drawable {
		public static final int ic_action_collection = 0x7f020180;
		public static final int ic_action_headphones = 0x7f020181;
		public static final int ic_action_music = 0x7f020182;
		public static final int ic_action_pause = 0x7f020183;
		public static final int ic_action_picture = 0x7f020184;
		public static final int ic_action_play = 0x7f020185;
		public static final int ic_action_refresh = 0x7f020186;
		public static final int ic_action_search = 0x7f020187;
		public static final int ic_action_stop = 0x7f020188;
		public static final int ic_action_video = 0x7f020189;
		public static final int ic_action_volume_muted = 0x7f02018a;
		public static final int ic_action_volume_on = 0x7f02018b;
		public static final int ic_file = 0x7f0201c0;
		public static final int ic_folder = 0x7f0201c1;
	}

	public static final class string {
		public static final int app_name = 0x7f090099;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0b000c;

		/**
		 * Application theme.
		 */
		public static final int AppTheme = 0x7f0b00b0;
	}
}
