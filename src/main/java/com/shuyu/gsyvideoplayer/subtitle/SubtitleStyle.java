package com.shuyu.gsyvideoplayer.subtitle;

/**
 * Style of a GSYSubtitleView; the view keeps the one last applied.
 */
public class SubtitleStyle {
}
