/*
 * Holds one catalog item as five strings, set once by the constructor and only read back through
 * getters; charge and gold stay text, so nothing here parses or checks them.
 */
package com.rn.sdk.entity;

/**
 * An item of the pay catalog as /productList describes it.
 */
public class Product {

	private String id;
	private String name;
	private String desc;
	private String charge;
	private String gold;

	public Product(String id, String name, String desc, String charge, String gold) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.charge = charge;
		this.gold = gold;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getCharge() {
		return charge;
	}

	public String getGold() {
		return gold;
	}
}
