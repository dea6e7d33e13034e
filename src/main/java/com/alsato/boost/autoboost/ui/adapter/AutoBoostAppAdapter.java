/*
 * RecyclerView adapter showing one app icon per RunningApp, loaded with Glide bound to the
 * activity and using the RunningApp itself as the model. The caller assigns apps and calls
 * notifyDataSetChanged; a null list counts as zero items.
 */
package com.alsato.boost.autoboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.apphider.R;

import java.util.List;

public final class AutoBoostAppAdapter extends RecyclerView.Adapter {

	private Activity activity;
	public List<RunningApp> apps;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// Inflating without a parent means the item root's layout_ attributes from XML are not
		// applied.
		final View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.e5, null);
		return new AppViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder,
									   int position) {
		final AppViewHolder appViewHolder = (AppViewHolder) holder;
		// Positions come from getItemCount, so apps is non-null whenever a bind happens.
		final RunningApp appModel = this.apps.get(position);
		((GlideRequestManager) Glide.with(this.activity)).load(appModel).into(appViewHolder.iconView);
	}

	@Override
	public final int getItemCount() {
		return this.apps == null ? 0 : this.apps.size();
	}

	public AutoBoostAppAdapter(Activity activity) {
		this.activity = activity;
	}

	final class AppViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;

		AppViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.h6);
		}
	}
}
