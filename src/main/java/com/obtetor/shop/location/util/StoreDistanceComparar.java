/*
 * Sorts StoreModel items by ascending distance; if either item is null, the pair compares as
 * equal.
 */
package com.obtetor.shop.location.util;

import com.obtetor.shop.store.model.StoreModel;

import java.util.Comparator;

public class StoreDistanceComparar implements Comparator<StoreModel> {

	@Override
	public int compare(StoreModel lhs, StoreModel rhs) {
		if (lhs != null && rhs != null) {
			return lhs.distance - rhs.distance;
		} else {
			return 0;
		}
	}
}
