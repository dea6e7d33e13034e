/*
 * Holds the display settings for one basic result card. BasicResultView reads these fields one by
 * one in start() to fill its title, summary, icon, progress bar, app icon row and button.
 */
package com.alsato.boost.common.taskresult.data;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.alsato.boost.common.model.PackageNameKey;
import com.alsato.boost.common.taskresult.OnCardClickListener;

import java.util.List;

/**
 * 基础卡片，支持显示标题、描述、图标、按钮。
 */
public final class TaskResultData extends TaskResultItem
{
	@Nullable
	public CharSequence title;

	@Nullable
	public CharSequence summary;

	@Nullable
	public String buttonText;

	/**
	 * 顶部图标资源ID
	 */
	@DrawableRes
	public int iconRes;

	/**
	 * 应用图标
	 */
	@Nullable
	public List<PackageNameKey> appIcons;
	/**
	 * When set, a trailing "..." marker is added after the app icons, but only if appIcons is
	 * non-empty.
	 */
	public boolean showMoreIcons;

	/**
	 * 是否显示进度条
	 */
	public boolean showProgress;

	/**
	 * Read as a percentage, since BasicResultView sets its progress bar maximum to 100.
	 */
	@IntRange(from = 0L, to = 100L)
	public int progress;
	@ColorInt
	public int progressBackground;
	@ColorInt
	public int progressForeground;

	public OnCardClickListener buttonAction;

	/**
	 * 背景颜色
	 */
	@ColorInt
	public int backgroundColor = Color.BLACK;
}
