/*
 * Hive aggregate that concatenates each input string plus a comma, so the values a, b and c give
 * "a,b,c,". The evaluator's state object holds the buffer: init empties it, iterate appends to it,
 * and terminatePartial and terminate return it or its text.
 */
package com.jalnovia.fbds.common.hiveudf;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;

public final class AvgPriceUDAF extends UDAF {
	

	public static class UDAFAvgPriceState {
		private StringBuffer sb = new StringBuffer();

	}
	public static class UDAFAvgPriceEvaluator implements UDAFEvaluator {

		UDAFAvgPriceState state;

		public UDAFAvgPriceEvaluator() {
			state = new UDAFAvgPriceState();
			init();
		}

		// reset函数用于重置聚合结果
		public void init() {
			state.sb=new StringBuffer();
		}

		// iterate函数用于在Map端对每个group聚合
		public boolean iterate(String value) {
			// A null value is appended as the text "null", as StringBuffer.append does.
			state.sb.append(value).append(",");
			return true;
		}

		// terminatePartial函数用于给出部分聚合结果，直接返回当前状态
		public UDAFAvgPriceState terminatePartial() {
			return state;
		}

		// merge函数不合并部分聚合结果，直接返回
		public boolean merge(UDAFAvgPriceState o) {
			return true;

		}

		// terminate函数用于给出聚合结果
		public String terminate() {
			return  state.sb.toString();

		}
	}

	private AvgPriceUDAF() {
	}
	
}
