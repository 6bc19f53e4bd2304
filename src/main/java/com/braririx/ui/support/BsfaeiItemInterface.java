/*
 * Receives like and comment taps from news rows, with the row's position and item.
 */
package com.braririx.ui.support;

import com.braririx.data.model.NewsItem;

public interface BsfaeiItemInterface {
    public void likeNews(int position, NewsItem newsItem);
    public void commentNews(int position, NewsItem newsItem);
}
