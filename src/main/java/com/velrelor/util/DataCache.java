/*
 * A process-wide static store, so its content outlives any one activity. Every Cate_info that
 * comes in through a list or the collection is also filed in cateById. That keeps getCataInfo able
 * to find any category seen so far, whichever request brought it. The maps are concurrent and the
 * two list fields volatile, so a write on a fetch thread becomes visible to later reads on the UI
 * thread.
 */
package com.velrelor.util;

import com.velrelor.entity.Cate_info;
import com.velrelor.entity.Content_info;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalogue as far as it has been fetched: categories by id, each category's children as the
 * server sent them, each book's chapters, the collection and the last search's results. The fetch
 * tasks fill it on their background threads and Main reads it on the UI thread.
 */
public class DataCache {
	/**
	 * Keyed by getCateID(). Later entries with the same id replace earlier ones, whichever list
	 * brought them.
	 */
	private static final ConcurrentHashMap<Integer, Cate_info> cateById = new ConcurrentHashMap<Integer, Cate_info>();
	/**
	 * Keyed by the parent id that AddUpdateCateList reads from the list's first item.
	 */
	private static final ConcurrentHashMap<Integer, Cate_info[]> cateListByParent = new ConcurrentHashMap<Integer, Cate_info[]>();
	private static final ConcurrentHashMap<Integer, Content_info[]> contentListByCate = new ConcurrentHashMap<Integer, Content_info[]>();
	/**
	 * volatile so that a list replaced on a background thread is seen by the next read on the UI
	 * thread.
	 */
	private static volatile Cate_info[] collectionList = null;
	private static volatile Cate_info[] queryResultList = null;

	public static Cate_info[] getQueryResultList() {
		return queryResultList;
	}

	/**
	 * Replaces the results, null included; each result is also cached by its id.
	 */
	public static void setQueryResultList(Cate_info[] list) {
		queryResultList = list;
		// A null list replaces the results but adds nothing to cateById, and earlier results stay
		// findable by id.
		addById(list);
	}

	public static Cate_info[] getCollectionCataInfoList() {
		return collectionList;
	}

	/**
	 * Replaces the collection; each entry is also cached by its id.
	 */
	public static void AddUpdateCollectionList(Cate_info[] list) {
		collectionList = list;
		addById(list);
	}

	/**
	 * The children of a category, null when they were never fetched.
	 */
	public static Cate_info[] getCataInfoList(int parentId) {
		return cateListByParent.get(parentId);
	}

	public static Cate_info getCataInfo(int id) {
		return cateById.get(id);
	}

	public static void AddUpdateCateItem(Cate_info cateInfo) {
		// The Cate_info must not be null, because ConcurrentHashMap rejects null values.
		cateById.put(cateInfo.getCateID(), cateInfo);
	}

	/**
	 * The list is one category's children: it replaces the children of its first item's parent,
	 * and each item is cached by its id.
	 */
	public static void AddUpdateCateList(Cate_info[] list) {
		// The list must hold at least one item, since list[0] is read. An empty array throws
		// ArrayIndexOutOfBoundsException, and the items are assumed to share one parent.
		cateListByParent.put(list[0].getParentCateID(), list);
		addById(list);
	}

	/**
	 * A book's chapters, null when they were never fetched.
	 */
	public static Content_info[] getContentInfoList(int cateId) {
		return contentListByCate.get(cateId);
	}

	/**
	 * The list is one book's chapters: it replaces the chapters of its first item's book.
	 */
	public static void AddUpdateContentList(Content_info[] list) {
		// The list must hold at least one chapter; an empty array throws here.
		contentListByCate.put(list[0].getCateID(), list);
	}

	/**
	 * Only the images go; the catalogue stays.
	 */
	public static void onLowMemory() {
		Common.traceLog('d', "DataCache", "");
		// ImageCache.clear is called here; the catalogue maps and lists are not touched.
		ImageCache.clear();
	}

	/**
	 * Drops the whole catalogue, so the next lookups return null until the fetches run again.
	 * ImageCache is not touched.
	 */
	public static void clear() {
		Common.traceLog('d', "DataCache", "");
		cateById.clear();
		cateListByParent.clear();
		contentListByCate.clear();
		collectionList = null;
		queryResultList = null;
	}

	private static void addById(Cate_info[] list) {
		// The null check lets the setters accept a null list.
		if (list != null) {
			for (Cate_info cateInfo : list)
				cateById.put(cateInfo.getCateID(), cateInfo);
		}
	}
}
