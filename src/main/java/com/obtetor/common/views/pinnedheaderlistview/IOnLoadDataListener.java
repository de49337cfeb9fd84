package com.obtetor.common.views.pinnedheaderlistview;

/**
 * 加载数据监听器
 */
public interface IOnLoadDataListener {
    /**
     * 加载数据之前
     */
    public void onBeforeLoad();

    /**
     * 加载数据结束
     */
    public void onAferLoad();

    /**
     * 选项点击
     * @param currentSection 当前选择的选项
     */
    public void onSectionClick(String currentSection);

    /**
     * Item条目点击
     */
    public void onItemClick(int position);

}
