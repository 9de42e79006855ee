package io.influx.library.utils;

import java.math.BigDecimal;

public class MathUtils {

	/**
	 * value rounded half up to scale decimals.
	 */
	public static float exactFloat(double value, int scale) {
		// Double.toString starts from the shortest decimal: 2.675 rounds to 2.68, not from binary
		// 2.67499…. floatValue may then be inexact.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * value rounded half up to scale decimals, taken at its float digits (1.005f gives 1.01 at scale 2).
	 */
	public static float exactFloat(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
