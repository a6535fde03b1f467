/*
 * Plain holder for one grade item: four string values, each with a getter and setter, all null
 * until set. The setters check nothing, so any string, null included, is stored as given.
 */
package com.aldemex.course.parse;

public class GradeItem {
	private String ID;
	private String ItemName;
	private String GradeItemTypeID;
	private String ItemTypeName;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getID() {
		return ID;
	}

	public void setItemName(String ItemName) {
		this.ItemName = ItemName;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setGradeItemTypeID(String GradeItemTypeID) {
		this.GradeItemTypeID = GradeItemTypeID;
	}

	public String getGradeItemTypeID() {
		return GradeItemTypeID;
	}

	public void setItemTypeName(String ItemTypeName) {
		this.ItemTypeName = ItemTypeName;
	}

	public String getItemTypeName() {
		return ItemTypeName;
	}
}
