/*
 * The contract for contact list adapters: handle a row click by its position, and report an
 * AdapterType.
 */
package com.evrerel.qidian.contact.adapter.base;

import android.view.View;
import android.widget.AdapterView;

public interface IContactBaseAdapter {
	public void onItemClick(final AdapterView<?> parent, final View v,
			final int position);
	
	public AdapterType getType();
}
