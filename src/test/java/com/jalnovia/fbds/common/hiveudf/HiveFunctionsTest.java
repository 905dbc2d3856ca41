package com.jalnovia.fbds.common.hiveudf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFBridge;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator.AggregationBuffer;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.DeferredJavaObject;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.DeferredObject;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFBridge;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.util.ReflectionUtils;
import org.junit.Test;

// Each function is called through Hive's own bridges for old-style UDFs and UDAFs.
public class HiveFunctionsTest {

	static String call(Class<?> udf, String arg) throws Exception {
		GenericUDFBridge bridge = new GenericUDFBridge(udf.getSimpleName(), false, udf.getName());
		bridge.initialize(new ObjectInspector[] { PrimitiveObjectInspectorFactory.writableStringObjectInspector });
		Object result = bridge.evaluate(new DeferredObject[] { new DeferredJavaObject(arg == null ? null : new Text(arg)) });
		return result == null ? null : result.toString();
	}

	@Test
	public void md5Functions() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", call(MD5UDF.class, "abc"));
		assertEquals("3cd24fb0d6963f7d", call(MD516UDF.class, "abc"));
		assertEquals("", call(MD5UDF.class, null));
		assertEquals("", call(MD516UDF.class, null));
	}

	@Test
	public void idcardEncodeJoinsMd5AndEncodedBirthDate() throws Exception {
		assertEquals("58c3acc5e0245fed9e47a7fdc225cd42-aPPTTzTS", call(IdcardEncodeUDF.class, "11010119900307123X"));
		assertNull(call(IdcardEncodeUDF.class, "110101199003071"));
		assertNull(call(IdcardEncodeUDF.class, null));
	}

	@Test
	public void tableCodecReplacesLettersAndDigitsOnly() throws Exception {
		assertEquals("aPPTTzTS", call(TableCodecUDF.class, "19900307"));
		assertEquals("YR-P", call(TableCodecUDF.class, "Ab-9"));
		assertEquals("", call(TableCodecUDF.class, null));
	}

	@Test
	public void phoneSection() throws Exception {
		assertEquals("a43e1eabbcfd1d3a\u00011380571", call(PhoneSectionUDF.class, "13805710000"));
		assertEquals("17700000000\u0001null", call(PhoneSectionUDF.class, "17700000000"));
		assertEquals("1380571\u0001null", call(PhoneSectionUDF.class, "1380571"));
		assertEquals("null\u0001null", call(PhoneSectionUDF.class, null));
	}

	@Test
	public void idfaFromUrlWithOneOrSeveralParameters() throws Exception {
		String idfa = "0A1B2C3D-0000-1111-2222-333344445555";
		assertEquals(idfa, call(IDFAUDF.class, "http://a.example/p?idfa=" + idfa));
		assertEquals(idfa, call(IDFAUDF.class, "http://a.example/p?bb=cc&IDFA=" + idfa + "&x=1"));
		assertNull(call(IDFAUDF.class, "http://a.example/p?bb=cc"));
		assertNull(call(IDFAUDF.class, null));
	}

	@Test
	public void avgPriceJoinsGroupValues() throws Exception {
		GenericUDAFEvaluator evaluator = new GenericUDAFBridge(ReflectionUtils.newInstance(AvgPriceUDAF.class, null))
				.getEvaluator(new TypeInfo[] { TypeInfoFactory.stringTypeInfo });
		evaluator.init(GenericUDAFEvaluator.Mode.COMPLETE,
				new ObjectInspector[] { PrimitiveObjectInspectorFactory.javaStringObjectInspector });
		AggregationBuffer buffer = evaluator.getNewAggregationBuffer();
		evaluator.iterate(buffer, new Object[] { "10.5" });
		evaluator.iterate(buffer, new Object[] { "20" });
		assertEquals("10.5,20,", evaluator.terminate(buffer).toString());
	}
}
