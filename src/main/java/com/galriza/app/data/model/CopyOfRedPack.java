/*
 * Holds a red-envelope summary shaped like the sample JSON below: a list of entries plus the
 * sun_in and sum_out totals, with a getter and a setter for each.
 */
package com.galriza.app.data.model;

import java.io.Serializable;
import java.util.List;

public class CopyOfRedPack implements Serializable {

	/**
	 * Queue {"info":
	 * [{"used_paid":"支付现金","redenvelopes_id":2,"type":1,"money":5,"deadline"
	 * :"2014-08-01 00:00:00","used_banner":"示例店使用","used_deadline":
	 * "2014-08-01 00:00:00" }， {"used_paid": "支付现金",
	 * "redenvelopes_id":2,"type":1,"money":5,"deadline":
	 * "2014-08-01 00:00:00","used_banner":"示例店使用","used_deadline" :
	 * "2014-08-01 00:00:00" } ], "sun_in":100, "sum_out":200 }
	 * */

	private List<Object> info;
	/**
	 * The field names follow the sample keys exactly as written, including sun_in, and info keeps
	 * each entry as an untyped Object.
	 */
	private int sun_in;
	private int sum_out;

	public void setInfo(List<Object> info) {
		this.info = info;
	}

	public List<Object> getInfo() {
		return info;
	}

	public int getSun_in() {
		return sun_in;
	}

	public void setSun_in(int sun_in) {
		this.sun_in = sun_in;
	}

	public int getSum_out() {
		return sum_out;
	}

	public void setSum_out(int sum_out) {
		this.sum_out = sum_out;
	}

}
