package com.bridalio.Interface;

import android.view.View;

/**
 * Row callbacks of com.bridalio.utils.ListAdapter. typeAdapter / id is the adapter type, param
 * the row object, index its position.
 */
public interface IListAdapter {

	public interface setOnItemClickListener {
		void onClick(int typeAdapter, Object param, int index);
	}

	public interface setOnItemLongClickListener {
		void onLongClick(View view, int id, Object param, int index);
	}
}
