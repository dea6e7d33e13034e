package com.welvelix.common.appupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvelix.apphider.R;
import com.welvelix.common.appupdate.UpdateController.VersionInfo;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.track.EventTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class UpdateDialogFragment extends BaseDialogFragment {
    /**
     * The back key and outside taps cannot dismiss the dialog unless backKeyExitEnabled is set and
     * the version is not ForceUpdate.
     */
    public static UpdateDialogFragment newInstance(@NonNull VersionInfo versionInfo) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(UpdateDialogFragment.createArguments(versionInfo));

        if (!versionInfo.backKeyExitEnabled) {
            fragment.setCancelable(false);
        } else {
            UpdateController updateController = UpdateController.getInstance();
            // isForceUpdate may call isSkippable, which throws when hostCallback is unset.
            if (updateController.isForceUpdate(versionInfo)) {
                fragment.setCancelable(false);
            }
        }

        return fragment;
    }

    static Bundle createArguments(@NonNull VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putParcelable("versionInfo", versionInfo);
        return args;
    }

    private boolean isLargeScreen() {
        Context context = getActivity();
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        // In landscape the smaller side counts, in portrait the height. Example: landscape 800x480
        // dp gives 480, below the 500 dp threshold.
        float smallestScreenWidthDp = config == null ? 0f : config.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.min(config.screenWidthDp, config.screenHeightDp) : config.screenHeightDp;
        return smallestScreenWidthDp >= 500f;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = getView();
        if (view == null) {
            return;
        }
        // Only visibility changes here. The image itself is loaded in onCreateView, and only when
        // the screen was large then.
        ImageView iv_indicate_image = view.findViewById(R.id.iv_indicate_image);
        if (!isLargeScreen()) {
            iv_indicate_image.setVisibility(View.GONE);
        } else {
            iv_indicate_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments, activity or VersionInfo yield an empty placeholder view instead of an
        // exception.
        if (args == null) {
            return new View(getContext());
        }

        Context context = getActivity();
        if (context == null) {
            return new View(getContext());
        }

        final VersionInfo versionInfo = args.getParcelable("versionInfo");
        if (versionInfo == null) {
            return new View(getContext());
        }

        View view = View.inflate(context, R.layout.dialog_update, null);

        final ImageView iv_indicate_image = view.findViewById(R.id.iv_indicate_image);
        // The image needs both a non-empty URL and a large screen. Loading is delegated to the
        // host and skipped when none is set.
        if (!TextUtils.isEmpty(versionInfo.imageUrl) && isLargeScreen()) {
            // 大屏设备 加载提示图
            iv_indicate_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.MarginLayoutParams ivLayoutParams = (ViewGroup.MarginLayoutParams) iv_indicate_image.getLayoutParams();
            ivLayoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(Objects.requireNonNull(getActivity()), 5));
            iv_indicate_image.requestLayout();

            UpdateController updateController = UpdateController.getInstance();
            UpdateController.UpdateHost updateHost = updateController.hostCallback;
            if (updateHost != null) {
                updateHost.loadImage(versionInfo.imageUrl, iv_indicate_image);
            }
        }

        Button btnUpdate = view.findViewById(R.id.btn_positive);
        btnUpdate.setText(R.string.update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateController ctl = UpdateController.getInstance();
                UpdateDialogFragment dialogFragment = UpdateDialogFragment.this;
                if (ctl.hostCallback == null) {
                    throw new IllegalStateException("Not inited");
                }
                if (versionInfo != null && dialogFragment != null) {
                    Activity activity = dialogFragment.getActivity();
                    if (activity != null && versionInfo.updateMode == UpdateController.UpdateMode.OpenUrl) {
                        if (!TextUtils.isEmpty(versionInfo.openUrl)) {
                            // The market handler is tried first. If it returns false, a plain
                            // ACTION_VIEW is used, and a missing handler is only logged. An empty
                            // openUrl opens this app's own store page instead.
                            if (!EventTracker.openMarketUrl(activity, versionInfo.openUrl, true)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.openUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    dialogFragment.getActivity().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    UpdateController.logger.logError("Exception when open url", e);
                                }
                            }
                        } else {
                            EventTracker.openAppInMarket(activity, activity.getApplicationContext().getPackageName(),
                                    null, null, null, true);
                        }
                    }
                }
                // Dismisses whether or not a URL could be opened.
                UpdateDialogFragment.this.dismiss();
            }
        });

        TextView btnNotNow = view.findViewById(R.id.btn_not_now);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialogFragment.this.dismiss();
            }
        });

        TextView btnSkip = view.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateController ctl = UpdateController.getInstance();
                UpdateDialogFragment dialogFragment = UpdateDialogFragment.this;
                UpdateController.logger.logInfo("User clicked skip button");
                if (dialogFragment != null && dialogFragment.getActivity() != null) {
                    Context appContext = dialogFragment.getActivity().getApplicationContext();
                    // Recording the code makes showUpdateIfNeeded suppress this and older
                    // versions. A non-skippable version is only dismissed.
                    if (ctl.isSkippable(versionInfo)) {
                        UpdateController.logger.logInfo("Version is skippable, reset update info and delete downloaded file");
                        ctl.preferences.putLong(appContext, "SkippedLatestVersionCode", versionInfo.versionCode);
                        UpdateController.clearDownloadedApk(appContext, ctl.preferences);
                    } else {
                        UpdateController.logger.logInfo("Version is not skippable, do nothing");
                    }
                } else {
                    UpdateController.logger.logError("dialogFragment or activity is null");
                }
                UpdateDialogFragment.this.dismiss();
            }
        });

        UpdateController updateController = UpdateController.getInstance();
        // ForceUpdate hides both negative buttons. A merely non-skippable version hides only Skip
        // and keeps "not now".
        if (updateController.isForceUpdate(versionInfo)) {
            LinearLayout negativeButtonLayout = view.findViewById(R.id.ll_negative_buttons);
            negativeButtonLayout.setVisibility(View.GONE);
        } else if (!updateController.isSkippable(versionInfo)) {
            btnSkip.setVisibility(View.GONE);
        }

        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(versionInfo.title)) {
            // Without a configured title, the title is built from versionName.
            tvTitle.setText(getString(R.string.update_title_with_version, versionInfo.versionName));
        } else {
            tvTitle.setText(versionInfo.title);
        }

        ListView lv = view.findViewById(R.id.lv_update);
        if (versionInfo.descriptions == null || versionInfo.descriptions.length <= 0) {
            lv.setVisibility(View.GONE);
        } else {
            String[] from = new String[]{"ItemMessage"};
            int[] to = new int[]{R.id.tv_list_item_update_content};
            ArrayList<HashMap<String, String>> data = new ArrayList<>();
            for (String description : versionInfo.descriptions) {
                HashMap<String, String> namecontentMAP = new HashMap<>();
                namecontentMAP.put("ItemMessage", description);
                data.add(namecontentMAP);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.dialog_update_item, from, to);
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Returning false hands null values to SimpleAdapter's default binding.
                    // Returning true marks the view as handled.
                    if (data == null) return false;

                    if(view.getId() == R.id.tv_list_item_update_content){
                        ((TextView)view).setText((String)data);
                    }
                    return true;
                }
            });
            lv.setAdapter(adapter);
        }

        return view;
    }
}
