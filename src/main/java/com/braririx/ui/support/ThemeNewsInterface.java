/*
 * Callbacks from the theme news list: a header tap, and like or comment taps on a news row with
 * its position.
 */
package com.braririx.ui.support;

import com.braririx.data.model.NewsItem;

public interface ThemeNewsInterface
{
	void clickHeader();
	void likeNews(int position, NewsItem item);
	void commentNews(int position, NewsItem item);
}
