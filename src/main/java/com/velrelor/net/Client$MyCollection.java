/*
 * A holder filled by Client.getMyCollectionList. Entries list[0] to list[paidCount-1] are the paid
 * ones and the rest are unpaid.
 */
package com.velrelor.net;

import com.velrelor.entity.Cate_info;

/**
 * A device's collection as the server sends it: the first paidCount entries of list are paid.
 */
public class Client$MyCollection {
	public Cate_info[] list;
	public int paidCount;

	public Client$MyCollection(Cate_info[] list, int paidCount) {
		this.list = list;
		this.paidCount = paidCount;
	}
}
