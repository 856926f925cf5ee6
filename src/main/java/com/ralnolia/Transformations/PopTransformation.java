package com.ralnolia.Transformations;

/** Constructed by TipsActivity but never given to its pager, so it holds nothing. */
public class PopTransformation {
}
