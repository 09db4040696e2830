/*
 * Holds one float, packNeedPayCOmmon, and appears as the value type of ExamAndExamPgBean.packPay.
 * Its TypeToken overrides give Gson the CRes single and list types.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class PackPayObject extends CRes.BaseRes<PackPayObject> {
	public float packNeedPayCOmmon;
	@Override
	public TypeToken<CRes<PackPayObject>> createToken() {
		return new TypeToken<CRes<PackPayObject>>() {
		};
	}

	@Override
	public TypeToken<CRes<List<PackPayObject>>> createTokenL() {
		return new TypeToken<CRes<List<PackPayObject>>>() {
		};
	}
}
