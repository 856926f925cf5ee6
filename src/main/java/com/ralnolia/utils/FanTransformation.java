package com.ralnolia.utils;

/** Constructed by TipsActivity but never given to its pager, so it holds nothing. */
public class FanTransformation {
}
