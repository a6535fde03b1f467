/*
 * Generic response wrapper carrying a flag, an error message and a typed result.
 */
package com.aldemex.base;

public class BaseEntity<T> {
	public String Flag;
	public String ErrMsg;
	public T Result;
}
