/*
 * Holds one entry of an article list, as found in JsonNewsItemKeyModel's lists. It mirrors
 * NewsDescModel's fields but carries article_abstract instead of the full content, and
 * NewsListItemView shows its image, title and abstract.
 */
package com.obtetor.shop.news.model;

import java.io.Serializable;

/**
 * 某一个类别下的资讯条目
 */
public class NewsItemModel implements Serializable {
    public String article_id;
    public String article_title;
    public String article_author;
    public String article_image;
    public String article_publish_time;
    public String article_origin;
    public String article_origin_address;
    /**
     * Short summary shown as the list row's description text.
     */
    public String article_abstract;
    public String article_big_image;

    /**
     * Leaves all fields null; they are filled by direct assignment to the public fields.
     */
    public NewsItemModel() {

    }

    @Override
    public String toString() {
        return "NewsItemModel{" +
                "article_id='" + article_id + '\'' +
                ", article_title='" + article_title + '\'' +
                ", article_author='" + article_author + '\'' +
                ", article_image='" + article_image + '\'' +
                ", article_publish_time='" + article_publish_time + '\'' +
                ", article_origin='" + article_origin + '\'' +
                ", article_origin_address='" + article_origin_address + '\'' +
                ", article_abstract='" + article_abstract + '\'' +
                ", article_big_image='" + article_big_image + '\'' +
                '}';
    }
}
