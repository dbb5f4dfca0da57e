package com.zenranex.joy;

/** A MyCard order kept in trans.db until the platform has verified it. */
public class MyCardInf {
	public String order;
	public String productid;
	public String message;
	public String mycardauth;
	public String mycardtradeseq;
	public String ext;
	public String accountid;
}
