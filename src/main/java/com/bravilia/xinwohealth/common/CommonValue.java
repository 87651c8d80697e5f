package com.bravilia.xinwohealth.common;

/**
 * 定义各类常量
 */
public class CommonValue {
	/** 尿比重index */
	public static final int INDEX_SG = 1000;
	/** 尿潜血index */
	public static final int INDEX_BLD = 1001;
	/** 尿白细胞index */
	public static final int INDEX_LEU = 1002;
	/** 尿pH值index */
	public static final int INDEX_PH = 1003;
	/** 胆红素index */
	public static final int INDEX_BIL = 1004;
	/** 尿糖index */
	public static final int INDEX_GLU = 1005;
	/** 尿酮体index */
	public static final int INDEX_KET = 1006;
	/** 尿蛋白index */
	public static final int INDEX_PRO = 1007;
	/** 尿胆原index */
	public static final int INDEX_UBG = 1008;
	/** 尿亚硝酸index */
	public static final int INDEX_NIT = 1009;
	/** 尿Vc index */
	public static final int INDEX_VC = 1010;
}
