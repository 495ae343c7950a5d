/*
 * Holds one account's id, name, last-access text and sort key; compareTo orders accounts ascending
 * by sorting.
 */
package com.zenlalia.kawculator;

public class Account implements Comparable<Account>{
	public int id;
	public String last_access;
	public String name;
	public int sorting;
	
	public Account(int id, String last_access, String name, int sorting){
		this.id = id;
		this.last_access = last_access;
		this.name = name;
		this.sorting = sorting;
	}
	public Account(){}
	
	@Override
	public int compareTo(Account another) {
		return sorting - another.sorting;
	}
}
