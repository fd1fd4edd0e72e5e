/*
 * Describes one downloadable sticker asset of a VR gift at one grade. Each item holds its URL,
 * file name, id and a status that moves through GiftStickerStatus. createStickerItems expands a
 * config item into three items for grades 1 to 3, each starting as UNDOWNLOAD. Reads and writes of
 * the status are synchronized, so threads see each other's updates.
 */
package com.garvato.core.gift;

import java.util.ArrayList;
import java.util.List;

public class GiftStickerItem {

	public String url;
	public String filePath;
	private GiftStickerStatus status;
	public int grade;
	public int type;
	public String id;

	@Override
	public String toString() {
		return "GiftStickerItem{" +
				"url='" + url + '\'' +
				", filePath='" + filePath + '\'' +
				", giftStickerStatus=" + status +
				", grade=" + grade +
				", type=" + type +
				", id='" + id + '\'' +
				'}';
	}

	/**
	 * Synchronized on this item, the same lock that setGiftStickerStatus uses.
	 */
	public synchronized GiftStickerStatus getGiftStickerStatus(){
		return status;
	}

	public synchronized void setGiftStickerStatus(GiftStickerStatus giftStickerStatus){
		this.status = giftStickerStatus;
	}

	/**
	 * Always returns exactly three items, in grade order 1, 2, 3, all with the config's type. For
	 * example, a URL ".../stickers/heart.zip" gives filePath "heart.zip" and id "heart". A null
	 * lvN_src makes extractFileName throw NullPointerException.
	 */
	public static List<GiftStickerItem> createStickerItems(GiftConfigParser.VRGiftConfigItem vrGiftConfigItem) {
		List<GiftStickerItem> giftStickerUrls = new ArrayList<GiftStickerItem>();
		//level 1
		GiftStickerItem giftStickerItem = new GiftStickerItem();
		giftStickerItem.url = vrGiftConfigItem.lv1_src;
		giftStickerItem.type = vrGiftConfigItem.type;
		giftStickerItem.grade = 1;
		giftStickerItem.status = GiftStickerStatus.UNDOWNLOAD;
		giftStickerItem.filePath = extractFileName(giftStickerItem.url);
		giftStickerItem.id = stripExtension(giftStickerItem.filePath);
		giftStickerUrls.add(giftStickerItem);

		//level 2
		giftStickerItem = new GiftStickerItem();
		giftStickerItem.url = vrGiftConfigItem.lv2_src;
		giftStickerItem.type = vrGiftConfigItem.type;
		giftStickerItem.grade = 2;
		giftStickerItem.status = GiftStickerStatus.UNDOWNLOAD;
		giftStickerItem.filePath = extractFileName(giftStickerItem.url);
		giftStickerItem.id = stripExtension(giftStickerItem.filePath);
		giftStickerUrls.add(giftStickerItem);

		//level 3
		giftStickerItem = new GiftStickerItem();
		giftStickerItem.url = vrGiftConfigItem.lv3_src;
		giftStickerItem.type = vrGiftConfigItem.type;
		giftStickerItem.status = GiftStickerStatus.UNDOWNLOAD;
		giftStickerItem.grade = 3;
		giftStickerItem.filePath = extractFileName(giftStickerItem.url);
		giftStickerItem.id = stripExtension(giftStickerItem.filePath);
		giftStickerUrls.add(giftStickerItem);
		return giftStickerUrls;
	}

	public static String extractFileName(String filePath){
		// With no "/", lastIndexOf returns -1, so the whole string is returned.
		return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
	}
	public static String stripExtension(String filePath) {
		// With no ".", lastIndexOf returns -1, and substring throws
		// StringIndexOutOfBoundsException.
		return filePath.substring(0, filePath.lastIndexOf("."));
	}
	public static enum GiftStickerStatus{
		UNDOWNLOAD, DOWNLOADING, DOWNLOADED, DECOMPRESSING, DECOMPRESSED
	}
}
