/*
 * Wraps a list of GradeItem objects; the getter returns the stored list itself, so changes made
 * through it show in this object.
 */
package com.aldemex.course.parse;

import java.util.List;

public class GrandeList {
	List<GradeItem> GradeItemList;

	public List<GradeItem> getGradeItemList() {
		return GradeItemList;
	}

	public void setGradeItemList(List<GradeItem> gradeItemList) {
		GradeItemList = gradeItemList;
	}

}
