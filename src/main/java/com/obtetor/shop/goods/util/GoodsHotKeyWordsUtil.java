/*
 * Keeps two keyword lists: hot words held in memory through MGlobalDataCache, and search history
 * saved to a file through MFileUtil. addHistoryKeyWord keeps the history most-recent-first,
 * without duplicates and at most 10 long, rewriting the file on each addition.
 */
package com.obtetor.shop.goods.util;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.utils.MFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 热词缓存类
 * 
 */
public class GoodsHotKeyWordsUtil {
    private static final String HOT_KEYWORD = "goods_hot_keyword";
    private static final String HISTORY_KEYWORD = "goods_history_keyword";
   /**
    * Built once when the class loads, so the global context must already be set before any method
    * here is first called.
    */
   static final String  GOODS_HISTORY_PATH = MGlobalContext.getContext().getFilesDir()
            .getAbsolutePath() + File.separator + MGlobalConstants.FileInfo.ROOT_DIR + File.separator + MGlobalConstants.FileInfo.DATA + File.separator;

    /**
     * 设置热词
     * 
     * @param hotKeyWords
     */
    @SuppressWarnings("unchecked")
	public static void setHotKeyWords(final ArrayList<String> hotKeyWords) {
        MGlobalDataCache.putShare(HOT_KEYWORD, hotKeyWords);
    }

    /**
     * 获取热词
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> getHotKeyWords() {
        ArrayList<String> hotKeyWords = (ArrayList<String>) MGlobalDataCache.getShare(HOT_KEYWORD);
        // The empty list is returned but not cached, so adding to it does not change the stored
        // hot words.
        if (hotKeyWords == null) {
            hotKeyWords = new ArrayList<String>();
        }
        return hotKeyWords;
    }

    /**
     * 添加历史搜索记录，最多10个
     * @param lastKeyWord
     */
    @SuppressWarnings("unchecked")
	public static void addHistoryKeyWord(final String lastKeyWord) {
        LinkedList<String> historyKeyWords = GoodsHotKeyWordsUtil.getHistoryKeyWord();
        if (historyKeyWords == null) {
            historyKeyWords = new LinkedList<String>();
        }
        // Removing an existing copy first moves a repeated keyword to the front instead of storing
        // it twice.
        if (historyKeyWords.contains(lastKeyWord)) {
            historyKeyWords.remove(lastKeyWord);
        }
        // 保存历史纪录数目：10
        if (historyKeyWords.size() > 9) {
            historyKeyWords.removeLast();
        }
        // 每次搜索记录都向链表头部添加数据
        historyKeyWords.addFirst(lastKeyWord);
        MFileUtil.saveObject(historyKeyWords, GOODS_HISTORY_PATH, HISTORY_KEYWORD);
    }

    /**
     * 获取历史搜索记录
     * 
     * @return
     */
    public static LinkedList<String> getHistoryKeyWord() {
        return (LinkedList<String>) MFileUtil.readObject(GOODS_HISTORY_PATH, HISTORY_KEYWORD);
    }

    /**
     * 清除历史记录
     * 
     */
    public static void clearHistoryKeyword() {
        MFileUtil.saveObject(null, GOODS_HISTORY_PATH, HISTORY_KEYWORD);
    }

}
