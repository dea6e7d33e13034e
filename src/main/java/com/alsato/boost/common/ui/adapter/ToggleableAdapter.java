package com.alsato.boost.common.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Refresh and item updates are ignored until enable() is called. Each change that goes through
 * notifies the listener, and so does enabling itself.
 */
public abstract class ToggleableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	protected static final Object CHANGE_PAYLOAD = new Object();
	private boolean enabled = false;
	public OnChangeListener listener;

	protected final void notifyListener() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	/**
	 * Check if refresh is needed and refresh if needed.
	 */
	public final void refresh() {
		if (!enabled) {
			return;
		}

		if (isRefreshNeeded()) {
			notifyDataSetChanged();
			notifyListener();
		}
	}

	/**
	 * Update the item at {@code position} if it has changed.
	 *
	 * @param position The position of the item that might need to be updated
	 */
	public final void updateItem(int position) {
		if (!enabled) {
			return;
		}

		if (isItemChanged(position)) {
			// A non-null payload lets onBindViewHolder with payloads update the existing holder
			// instead of doing a full rebind.
			notifyItemChanged(position, CHANGE_PAYLOAD);
			notifyListener();
		}
	}

	/**
	 * Turn on refreshing and item updates.
	 */
	public final void enable() {
		// Calling enable() again does nothing, so the listener hears about enabling only once.
		if (enabled) {
			return;
		}

		enabled = true;
		notifyListener();
	}

	/**
	 * Check if the whole data set needs to be refreshed.
	 *
	 * @return True if a refresh is needed.
	 */
	protected abstract boolean isRefreshNeeded();

	/**
	 * Check if the item is changed.
	 *
	 * @param position Position of the item
	 * @return True if the item is changed
	 */
	protected abstract boolean isItemChanged(int position);

	public interface OnChangeListener {
		void onChanged();
	}

}
