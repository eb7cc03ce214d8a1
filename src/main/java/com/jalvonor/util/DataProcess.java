/*
 * Turns a measurement zone's average reading into a strength value and summarizes a set of zone
 * strengths into a verdict. getCequQdz drives the per-zone path: angleCorrect runs first, then
 * faceCorrect takes the angle-corrected value, and each writes its correction and its result onto
 * the zone object. The curve code then picks a conversion: a table lookup through QiangduModel, a
 * fixed formula in noModifyEquation, or the curve's own regression; then a depth correction in
 * dmEquation and a pump correction may follow. Intermediate values are rounded to one decimal by
 * DataCarry, which rounds half to even on the decimal string. checkFcu sorts a component's zone
 * strengths and writes mean, standard deviation, estimate and minimum as strings onto the
 * component object, returning a conclusion text.
 */
package com.jalvonor.util;

import com.jalvonor.model.QiangduModel;
import com.jalvonor.model.SystemConfigModel;
import com.jalvonor.object.BaseGoujianObject;
import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.QuxianObject;
import com.jalvonor.object.SystemConfigObject;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.util.DoubleUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Every member is static except judgeFcu, which needs an instance to be called.
 */
public class DataProcess {
	// 水泥土花质系数表(4 档)
	private final static double[][] shuiyuntanhuazhiliebiao = new double[][]{ 
		                {1.000,0.950,0.925,0.900,0.875,0.850,0.825,0.800,0.775,0.750,0.725,0.700},
		                {1.000,0.940,0.910,0.880,0.850,0.820,0.785,0.750,0.740,0.730,0.690,0.650},
		                {1.000,0.930,0.895,0.860,0.830,0.800,0.765,0.730,0.705,0.680,0.640,0.600},
		                {1.000,0.920,0.880,0.840,0.810,0.780,0.745,0.710,0.680,0.650,0.615,0.580}
                                               };
	// 水泥土花质系数表(5 档)
	private final static double[][] shuiyuntanhuazhiliebiao_s = new double[][]{ 
		                {1.000,0.950,0.925,0.900,0.875,0.850,0.825,0.800,0.775,0.750,0.725,0.700},
		                {1.000,0.940,0.910,0.880,0.850,0.820,0.785,0.750,0.740,0.730,0.690,0.650},
		                {1.000,0.930,0.895,0.860,0.830,0.800,0.765,0.730,0.705,0.680,0.640,0.600},
		                {1.000,0.920,0.880,0.840,0.810,0.780,0.745,0.710,0.680,0.650,0.615,0.580},
		                {1.000,0.920,0.870,0.820,0.790,0.760,0.735,0.710,0.680,0.650,0.615,0.580}
                                               };

	// 通过灵敏系数计算修正系数
	public static Double lingqiCorrect(String lingqixishu){
		Double lingqixiuzheng = 1.0D;
		if(lingqixishu == null) return lingqixiuzheng;
		
		// parseInt accepts only integer text, so a value such as "1500.5" throws
		// NumberFormatException to the caller.
		int _lingqixishu = Integer.parseInt(lingqixishu);
		// Each bound is inclusive: 2000 gives 0.98 and 2001 gives 0.96. Values above 30000 match
		// no branch and keep the 1.0 default, as do zero and negative values through the first
		// test.
		if(_lingqixishu <= 1000){
			lingqixiuzheng = 1.0;
		}else if(_lingqixishu <= 2000){
			lingqixiuzheng = 0.98;
		}else if(_lingqixishu <= 4000){
			lingqixiuzheng = 0.96;
		}else if(_lingqixishu <= 6000){
			lingqixiuzheng = 0.94;
		}else if(_lingqixishu <= 8000){
			lingqixiuzheng = 0.93;
		}else if(_lingqixishu <= 10000){
			lingqixiuzheng = 0.92;
		}else if(_lingqixishu <= 15000){
			lingqixiuzheng = 0.89;
		}else if(_lingqixishu <= 20000){
			lingqixiuzheng = 0.86;
		}else if(_lingqixishu <= 30000){
			lingqixiuzheng = 0.82;
		}
		return lingqixiuzheng;
	}
	
	// 角度修正
	private static Double angleCorrect(Double pjz, GoujianObject goujian, CeiquObject ceiqu, QuxianObject quxian){
		// Returns pjz plus an angle correction, and records the correction on ceiqu (0 when
		// skipped) together with the corrected value.
		Double angleValue;
		// 角度修正公式
		if(goujian.getCeishijiaodu() ==  4 || "0311Q".equals(quxian.getCode()) || ("0311".equals(quxian.getCode()) && goujian.isBensong()) 
				|| "010".equals(quxian.getCode())
				|| "022".equals(quxian.getCode())
				|| quxian.getCode().startsWith("50315")
				|| DataProcess.isSajiang(quxian.getCode())
				|| "0755".equals(quxian.getCode())){
			angleValue = pjz;
			ceiqu.setJiaoduxiuzhengzhi(0D);
		}else{
			// For 0239S the table has nodes every 10 from 20 to 50. Below 20 the node at 20 is
			// used, above 50 the node at 50, and a multiple of 10 is looked up directly. Otherwise
			// the value is interpolated between the lower multiple and the next one. For example
			// pjz 33.4 gives max 30 and minvalue 40, so zz = z30 + (z40 - z30)/10 * 3.4;
			// floating-point % makes these about 30, 40 and 3.4.
			if("0239S".equals(quxian.getCode())){
				Double temp = pjz;
				int max = 50;
				int min = 20;
				double minvalue = 0;
				if(pjz < min){
					max = min;
				}else if(pjz > max){
					max = max;
				}else{
					if(pjz%10 != 0){
						temp = pjz - pjz%10;
						minvalue = temp + 10;
						
						max = (int) temp.doubleValue();
					}else{
						max = (int) pjz.doubleValue();
					}
				}
				
				Double zz = QiangduModel.getModel().getAngleModifyValue(quxian.getCode(), max, goujian.getCeishijiaodu());
				// minvalue stays 0 when pjz sits on a node or outside the range, so the single
				// lookup at max is used as is.
				if(minvalue != 0){
					Double zz1 = QiangduModel.getModel().getAngleModifyValue(quxian.getCode(), (int) minvalue, goujian.getCeishijiaodu());
					zz = zz + (zz1-zz)/(minvalue-max)*(pjz-max);
				}
				ceiqu.setJiaoduxiuzhengzhi(zz);
				angleValue = DataProcess.DataCarry(pjz + zz, 1);
			}else if("550,021".equals(quxian.getCode())){
				Double temp = pjz;
				int max = 50;
				double minvalue = 0;
				if(pjz < 25){
					max = 25;
				}else if(pjz > 50){
					max = 50;
				}else{
					if(pjz%5 != 0){
						temp = pjz - pjz%5;
						minvalue = temp + 5;
						
						max = (int) temp.doubleValue();
					}else{
						max = (int) pjz.doubleValue();
					}
				}
				
				Double zz = QiangduModel.getModel().getAngle550ModifyValue(max, goujian.getCeishijiaodu());
				if(minvalue != 0){
					Double zz1 = QiangduModel.getModel().getAngle550ModifyValue((int) minvalue, goujian.getCeishijiaodu());
					zz = zz + (zz1-zz)/(minvalue-max)*(pjz-max);
				}
				ceiqu.setJiaoduxiuzhengzhi(zz);
				angleValue = DataProcess.DataCarry(pjz + zz, 1);
			}else if("450,311".equals(quxian.getCode())){
				Double temp = pjz;
				int max = 80;
				double minvalue = 0;
				if(pjz < 40){
					max = 40;
				}else if(pjz > 80){
					max = 80;
				}else{
					if(pjz%5 != 0){
						temp = pjz - pjz%5;
						minvalue = temp + 5;
						
						max = (int) temp.doubleValue();
					}else{
						max = (int) pjz.doubleValue();
					}
				}
				
				Double zz = QiangduModel.getModel().getAngleModifyValue(quxian.getCode(), max, goujian.getCeishijiaodu());
				if(minvalue != 0){
					Double zz1 = QiangduModel.getModel().getAngleModifyValue(quxian.getCode(), (int) minvalue, goujian.getCeishijiaodu());
					zz = zz + (zz1-zz)/(minvalue-max)*(pjz-max);
				}
				ceiqu.setJiaoduxiuzhengzhi(zz);
				angleValue = DataProcess.DataCarry(pjz + zz, 1);
			}else{
				// The default case clamps a copy of pjz to at least 20. The upper limit is 56 for
				// 0531 and the 0532 prefix, 55 for the 0591 prefix, and 50 for all others. It then
				// looks up the corrections at the whole angle below it and the one above.
				// angleEquation receives the unclamped pjz to add the correction to and the
				// clamped copy to locate the interval. For example pjz 18 becomes 20 and lands on
				// the first node, so z20 is added to 18.
				Double temp = pjz;
				if(temp < 20){
					temp = 20D;
				}
				
				if((quxian.getCode().startsWith("0591")) && temp > 55){
					temp = 55D;
				}
				
				if((quxian.getCode().equals("0531")) || quxian.getCode().startsWith("0532") ){
					if(temp > 56){
						temp = 56D;
					}
				}else if(temp > 50 && !quxian.getCode().startsWith("0591")){
					temp = 50D;
				}
				
				// 确定区间角度
				String al = Double.toString(temp);
				// Double.toString gives plain decimal notation for values in this clamped range,
				// so the text before '.' is the whole-number part, e.g. "35.6" gives 35.
				int startAngle = Integer.parseInt(al.substring(0, al.indexOf(".")));
				double gradient = QiangduModel.getModel().getAngleModifyValue(quxian.getCode(), startAngle, goujian.getCeishijiaodu());
				double nextGradient = QiangduModel.getModel().getAngleModifyValue(quxian.getCode(), startAngle+1, goujian.getCeishijiaodu());
				
				double[] answers = DataProcess.angleEquation(pjz, temp, startAngle, gradient, startAngle + 1, nextGradient);
				angleValue = answers[0];
				ceiqu.setJiaoduxiuzhengzhi(answers[1]);
			}
		}
		// Set after every branch, so callers read the angle-corrected value from ceiqu whichever
		// path ran.
		ceiqu.setJiaoduxiuzhenghou(angleValue);

		return angleValue;
	}
	
	// 面湿修正
	private static Double faceCorrect(Double angleValue, GoujianObject goujian, CeiquObject ceiqu, QuxianObject quxian){
		Double faceValue;
		// A surface state of 1 means no face correction. Other states are passed to the lookups as
		// the table key.
		int mianxiuzheng = goujian.getCeimianzhuangtai1();
		// The skip list mirrors angleCorrect's, minus the angle-code test. A skipped curve gets
		// correction 0 and passes its value through.
		if(mianxiuzheng != 1 && !"0311Q".equals(quxian.getCode()) && !("0311".equals(quxian.getCode()) && goujian.isBensong())
				&& !"010".equals(quxian.getCode())
				&& !"022".equals(quxian.getCode())
				&& !quxian.getCode().startsWith("50315")
				&& !DataProcess.isSajiang(quxian.getCode())
				&& !"0755".equals(quxian.getCode())){// 面湿状态
			// For 550,021 the face table has nodes every 5 from 25 to 50, read through
			// getFace550ModifyValue, and is interpolated like the angle step.
			if("550,021".equals(quxian.getCode())){
				Double temp = angleValue;
				int max = 50;
				double minlimit = 0;
				if(angleValue < 25){
					max = 25;
				}else if(angleValue > 50){
					max = 50;
				}else{
					if(angleValue%5 != 0){
						temp = angleValue - angleValue%5;
						minlimit = temp + 5;
						max = (int) temp.doubleValue();
					}else{
						max = (int) angleValue.doubleValue();
					}
				}
				
				Double mx = QiangduModel.getModel().getFace550ModifyValue(max, mianxiuzheng);
				if(minlimit != 0){
					Double mx1 = QiangduModel.getModel().getFace550ModifyValue((int) minlimit, mianxiuzheng);
					mx = mx + (mx1 - mx)/(minlimit-max)*(angleValue-max);
				}
				ceiqu.setMianxiuzhengzhi(mx);
				faceValue = DataProcess.DataCarry(angleValue + mx, 1);
			}else if("450,311".equals(quxian.getCode())){
				// For 450,311 the nodes are every 1 from 40 to 50. For example 43.7 uses nodes 43
				// and 44 with weight about 0.7, and values above 50 use node 50.
				Double temp = angleValue;
				int max = 50;
				double minlimit = 0;
				if(angleValue < 40){
					max = 40;
				}else if(angleValue > 50){
					max = 50;
				}else{
					if(angleValue%1 != 0){
						temp = angleValue - angleValue%1;
						minlimit = temp + 1;
						max = (int) temp.doubleValue();
					}else{
						max = (int) angleValue.doubleValue();
					}
				}
				
				Double mx = QiangduModel.getModel().getFaceModifyValue(quxian.getCode(), max, mianxiuzheng);
				if(minlimit != 0){
					Double mx1 = QiangduModel.getModel().getFaceModifyValue(quxian.getCode(), (int) minlimit, mianxiuzheng);
					mx = mx + (mx1 - mx)/(minlimit-max)*(angleValue-max);
				}
				ceiqu.setMianxiuzhengzhi(mx);
				faceValue = DataProcess.DataCarry(angleValue + mx, 1);
			}else{
				// The default face path clamps to 20..50 for every code, takes the whole-number
				// part, and interpolates through faceEquation.
				Double temp = angleValue;
				if(temp < 20){
					temp = 20D;
				}
				if(temp > 50){
					temp = 50D;
				}
				// 确定区间面湿
				String al = Double.toString(temp);
				int startFace = Integer.parseInt(al.substring(0, al.indexOf(".")));
				
				String tempCode = quxian.getCode();
				// This key test reads isBensong from the curve object, not from the component.
				// Pumped 0531 and 0532 curves share one table entry under the combined key.
				if((quxian.getCode().equals("0531") || quxian.getCode().equals("0532")) && quxian.isBensong()){
					tempCode = "0531,0532,bs";
				}
				
				double gradient = QiangduModel.getModel().getFaceModifyValue(tempCode, startFace, mianxiuzheng);
				double nextGradient = QiangduModel.getModel().getFaceModifyValue(tempCode, startFace+1, mianxiuzheng);
				
				double[] answers = DataProcess.faceEquation(angleValue, temp, startFace, gradient, startFace + 1, nextGradient);
				faceValue = answers[0];
				ceiqu.setMianxiuzhengzhi(answers[1]);
			}
		} else { // 不做面湿修正
			faceValue = angleValue;
			ceiqu.setMianxiuzhengzhi(0D);
		}
		ceiqu.setMianxiuzhenghou(faceValue);
		
		return faceValue;
	}
	
	// 计算测区强度值
	public static Double getCequQdz(GoujianObject goujian, CeiquObject ceiqu, QuxianObject quxian){
		// Without an average reading no strength can be made, and null is returned before ceiqu is
		// touched.
		Double pjz = ceiqu.getPingjunzhi();
		if(pjz == null) return null;
		
		Double tanhuashendu = ceiqu.getPingjuntanhuashendu2();
		// A missing depth is tolerated only for codes with the 50315 prefix, codes containing 550
		// or 450, and mortar codes. Every other curve returns null here. This means the depth is
		// non-null in the 0851, 0239 and 0239S branches below.
		if(tanhuashendu == null){
			// 这些曲线允许不输入摊花深度
			if(quxian.getCode().startsWith("50315") || quxian.getCode().contains("550") || quxian.getCode().contains("450") 
					|| DataProcess.isSajiang(quxian.getCode())){
				
			}else{
				return null;
			}
		}
		
		// 550,028 的摊花深度最大按 2.0 处理
		if(quxian.getCode().equals("550,028") && tanhuashendu != null && tanhuashendu > 2D){
			tanhuashendu = 2D;
		}
		
		// 角度修正
		Double angleValue = angleCorrect(pjz, goujian, ceiqu, quxian);
		
		// 面湿修正
		Double faceValue = faceCorrect(angleValue, goujian, ceiqu, quxian);
		
		// Stays 0 when a branch below catches an exception, and that 0 then flows through the
		// rounding and display steps.
		Double qiangduzhi = 0D;
		// These curves convert through the QiangduModel table keyed by value and depth, and skip
		// the pump and display steps at the end of the else branch.
		if(("000".equals(quxian.getCode()) && goujian.isBensong() == false)
				|| "0571L".equals(quxian.getCode())
				|| ("02799".equals(quxian.getCode()) && goujian.isBensong() == false)
				|| ("0311".equals(quxian.getCode()) && goujian.isBensong() == false)
				){
			String tmp = Double.toString(faceValue);
			if(tmp.indexOf(".") != -1){
				// The last character of the text is the tenths digit. An even digit is looked up
				// directly. An odd one is replaced by the mean of the lookups 0.1 below and 0.1
				// above, e.g. 35.3 averages 35.2 and 35.4.
				int lastLv = Integer.parseInt(tmp.substring(tmp.length()-1, tmp.length()));
				if(lastLv%2 == 0){
					qiangduzhi = QiangduModel.getModel().getFcuValue(faceValue, tanhuashendu);
					
					// A zero lookup above 40 is taken as past the table's top, and is set to one
					// more than the curve's getFcuUP.
					if(faceValue > 40 && qiangduzhi == 0D){
						qiangduzhi = (double) (quxian.getFcuUP() + 1);
					}
				}else{
					try {
						// 强度值转化成浮点型数据
						NumberFormat formatter = new DecimalFormat("0.0");
						// DecimalFormat rounds half-even by default. DataCarry then repeats the
						// one-decimal rounding on the parsed result.
						double fcu4 = Double.parseDouble(formatter.format(faceValue-0.1));
						double fcu5 = Double.parseDouble(formatter.format(faceValue+0.1));
						
						fcu4 = DataProcess.DataCarry(fcu4, 1);
						fcu5 = DataProcess.DataCarry(fcu5, 1);
						
						// 同样进行修正
						double qiangduzhi1 = QiangduModel.getModel().getFcuValue(fcu4, tanhuashendu);
						double qiangduzhi2 = QiangduModel.getModel().getFcuValue(fcu5, tanhuashendu);
						
						if(qiangduzhi1 == 0D && qiangduzhi2 == 0D && faceValue > 40){
							qiangduzhi = (double) (quxian.getFcuUP() + 1);
						} else {
							// When only the lower neighbour has a table value, the upper one is
							// set to it plus 1 before averaging, e.g. 30.0 and 0 become 30.0 and
							// 31.0, averaging 30.5.
							if(qiangduzhi1 > 0D && qiangduzhi2 == 0D){
								qiangduzhi2 = qiangduzhi1+1;
							}
							
							qiangduzhi = DataProcess.getAverageFcu(qiangduzhi1, qiangduzhi2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if(("0851--------").equals(quxian.getCode())){
				// An unpumped curve raises a depth below 1 to 1. The pump flag then chooses the
				// depth equation: 0 for 10^(k·d), 2 for d^k.
				if(quxian.isBensong() == false && tanhuashendu < 1){
					tanhuashendu = 1D;
				}
				
				String tmp = Double.toString(faceValue);
				if(tmp.indexOf(".") == -1){
					tmp = tmp+ ".0";
					faceValue = Double.parseDouble(tmp);
				}
				int lastLv = Integer.parseInt(tmp.substring(tmp.length()-1, tmp.length()));
				int huiguifangchengcanshu = quxian.isBensong() ? 0 : 2;
				
				double zz = 0;
				// Same even/odd tenths rule as the table branch, but the conversion comes from the
				// curve's regression and the depth equation.
				if(lastLv % 2 == 0){// 末位是双数的时候直接回归
					double soildm = DataProcess.noModifyEquation(faceValue, quxian);
					zz =DataProcess.dmEquation(soildm, quxian.getK(), quxian.getC(), tanhuashendu, huiguifangchengcanshu);
				}else{// 末位是单数的时候向下向上各取1个数进行计算 然后求平均值
					try {
						// 强度值转化成浮点型数据
						NumberFormat formatter = new DecimalFormat("0.0");
						double fcu4 = Double.parseDouble(formatter.format(faceValue-0.1));
						double fcu5 = Double.parseDouble(formatter.format(faceValue+0.1));
						
						fcu4 = DataProcess.DataCarry(fcu4, 1);
						fcu5 = DataProcess.DataCarry(fcu5, 1);
						
						// 回归方程系数
						// 同样进行修正
						double soildm1 = DataProcess.noModifyEquation(fcu4, quxian);
						double dm1 = DataProcess.dmEquation(soildm1, quxian.getK(), quxian.getC(), tanhuashendu, huiguifangchengcanshu);

						double soildm2 = DataProcess.noModifyEquation(fcu5, quxian);
						double dm2 = DataProcess.dmEquation(soildm2, quxian.getK(), quxian.getC(), tanhuashendu, huiguifangchengcanshu);
						
						dm1 = DataProcess.DataCarry(dm1, 1);
						dm2 = DataProcess.DataCarry(dm2, 1);
						zz = DataProcess.getAverageFcu(dm1, dm2); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				qiangduzhi = zz;
			} else if("450,001".equals(quxian.getCode()) || "450,2799".equals(quxian.getCode())){
				// For 450,001 and 450,2799 a fractional value interpolates between the formula at
				// its floor and at floor+1, each rounded to 0.1. For example 42.3 gives 37.6 at 42
				// and 39.0 at 43, then 37.6 + 1.4·0.3 ≈ 38.02, which the final rounding turns into
				// 38.0.
				String tmp = Double.toString(faceValue);
				double fcu = faceValue;
				if(tmp.indexOf(".") != -1 && tmp.endsWith(".0") == false){
					double fcu1 = (int) faceValue.doubleValue();
					double fcu2 = fcu1 + 1;
					
					// 回归方程系数
					double soildm1 = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, fcu1);
					// 回归方程修正
					double dm1 = DataProcess.DataCarry(soildm1, 1);
					double _dm = dm1;
					
					double soildm2 = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, fcu2);
					double dm2 = DataProcess.DataCarry(soildm2, 1);
					_dm = _dm + (dm2 - _dm)*(faceValue - fcu1);
					qiangduzhi = _dm;
				}else{
					double soilDm = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, fcu);
					
					// 回归方程修正
					qiangduzhi = DataProcess.DataCarry(soilDm, 1);
				}
			} else if("20,001".equals(quxian.getCode()) || "550,0551".equals(quxian.getCode()) 
					|| "0311Q".equals(quxian.getCode()) || "550,0531".equals(quxian.getCode()) || "550,0532".equals(quxian.getCode()) 
					|| "550,0951".equals(quxian.getCode()) || "450,023".equals(quxian.getCode()) || "450,311".equals(quxian.getCode()) 
					|| "0999".equals(quxian.getCode())
					|| "20,004".equals(quxian.getCode())
					|| "20,005".equals(quxian.getCode())
					|| "20,006".equals(quxian.getCode())
					|| "20,007".equals(quxian.getCode())
					|| "20,008".equals(quxian.getCode())
					|| "20,009".equals(quxian.getCode())
					|| "20,010".equals(quxian.getCode())
					|| "20,371".equals(quxian.getCode())
					|| "20,372".equals(quxian.getCode())
					|| "50315P".equals(quxian.getCode())
					|| "50315D".equals(quxian.getCode())
					){
				// These fixed-formula curves convert the face value directly. The 20,004..20,010
				// mortar curves first shift it through correct() by the rounded second depth
				// value.
				Double d = faceValue;
				if("20,004".equals(quxian.getCode()) || "20,005".equals(quxian.getCode()) 
						|| "20,006".equals(quxian.getCode()) || "20,007".equals(quxian.getCode()) || "20,008".equals(quxian.getCode())
						|| "20,009".equals(quxian.getCode()) || "20,010".equals(quxian.getCode())){
					double correctValue = DataProcess.correct(goujian, ceiqu, faceValue);
					d = correctValue;
				}
				
				// 回归方程系数
				double soilDm = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, d);
				// 回归方程修正
				soilDm = DataProcess.DataCarry(soilDm, 1);
				qiangduzhi = soilDm;
			} else if("0239S".equals(quxian.getCode())){
				// Results from 10 to 60 are scaled by the five-row table and rounded; outside that
				// range the raw converted value is kept. For example depth 2.0 gives column 3, and
				// 35 falls in row 2, so 35·0.860 = 30.1. A depth of 6.5 or more makes the column
				// index pass the table's twelve entries and throws ArrayIndexOutOfBoundsException.
				double soildm = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, faceValue);
				qiangduzhi = soildm;
				if(soildm >= 10 && soildm <= 60){
					int huiguifangchengcanshu = (int)(tanhuashendu/0.5 - 1);
					if(huiguifangchengcanshu < 0){
						huiguifangchengcanshu = 0;
					}
					
					// 确定使用水泥土分类
					int fenglei = 3;
					if(soildm <= 19.9) {
						fenglei = 0;
					} else if(soildm <= 29.9){
						fenglei = 1;
					} else if(soildm <= 39.9){
						fenglei = 2;
					} else if(soildm <= 49.9){
						fenglei = 3;
					} else if(soildm <= 60  ){
						fenglei = 4;
					}
					// 回归方程修正
					qiangduzhi = soildm * shuiyuntanhuazhiliebiao_s[fenglei][huiguifangchengcanshu];
					qiangduzhi = DataProcess.DataCarry(qiangduzhi, 1);
				}
			} else if("0239".equals(quxian.getCode())){
				// Same as 0239S but for results from 10 to 50 with the four-row table; a value
				// between 49.9 and 50 stays in row 3.
				double soildm = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, faceValue);
				qiangduzhi = soildm;
				if(soildm >= 10 && soildm <= 50){
					int huiguifangchengcanshu = (int)(tanhuashendu/0.5 - 1);
					if(huiguifangchengcanshu < 0){
						huiguifangchengcanshu = 0;
					}
					
					// 确定使用水泥土分类
					int fenglei = 3;
					if(soildm <= 19.9) {
						fenglei = 0;
					} else if(soildm <= 29.9){
						fenglei = 1;
					} else if(soildm <= 39.9){
						fenglei = 2;
					} else if(soildm <= 50  ){
						fenglei = 3;
					}
					// 回归方程修正
					qiangduzhi = soildm * shuiyuntanhuazhiliebiao[fenglei][huiguifangchengcanshu];
					qiangduzhi = DataProcess.DataCarry(qiangduzhi, 1);
				}
				if(soildm >= 10){
					// 对尾数进行判断 小于10.9为-1 等于10.9为0 大于10.9为1
					int flag = soildm < 10.9 ? -1 : (soildm == 10.9 ? 0 : 1);
				}
			}else{
				// Generic curves: the config flag getHtzgsf picks direct conversion. An unpumped
				// 0851 curve forces the averaging path. 0311, 550,0591, 550,029, 550,028 or an
				// even tenths digit force direct conversion.
				String tmp = Double.toString(faceValue);
				double fcu = faceValue;
				if(tmp.indexOf(".") == -1){
					fcu = Double.parseDouble(tmp+".0");
				}
				
				boolean f = SystemConfigModel.getModel().getSystemConfig().getHtzgsf();
				int lastLv = Integer.parseInt(tmp.substring(tmp.length()-1, tmp.length()));
				if(("0851".equals(quxian.getCode()) && quxian.isBensong() == false)){
					f = false;
				}else if("0311".equals(quxian.getCode()) 
						|| "550,0591".equals(quxian.getCode())
						|| "550,029".equals(quxian.getCode())
						|| "550,028".equals(quxian.getCode())
						|| lastLv % 2 == 0){ // 末位是双数的时候直接回归
					f = true;
				}
				if(f){
					double soildm = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, fcu);
					// 回归方程修正
					if(tanhuashendu != null){
						// The depth equation is applied only when a depth exists; curves allowed a
						// null depth convert without it.
						soildm = DataProcess.dmEquation(goujian, quxian, soildm, tanhuashendu);
					}
					qiangduzhi = soildm;
				}else{// 末位是单数的时候向下向上各取1个数进行计算 然后求平均值
					// 强度值转化成浮点型数据
					NumberFormat formatter = new DecimalFormat("0.0");
					double fcu4 = Double.parseDouble(formatter.format(fcu-0.1));
					double fcu5 = Double.parseDouble(formatter.format(fcu+0.1));
					
					fcu4 = DataProcess.DataCarry(fcu4, 1);
					fcu5 = DataProcess.DataCarry(fcu5, 1);
					
					// 回归方程系数
					// 同样进行修正
					double soildm1 = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, fcu4);
					if(tanhuashendu != null){
						// 回归方程修正
						soildm1 = DataProcess.dmEquation(goujian, quxian, soildm1, tanhuashendu);
					}
					
					double soildm2 = DataProcess.noModifyEquation(goujian, quxian, tanhuashendu, fcu5);
					if(tanhuashendu != null){
						// 回归方程修正
						soildm2 = DataProcess.dmEquation(goujian, quxian, soildm2, tanhuashendu);
					}
					// Both neighbours are rounded before averaging, so 35.3 yields the rounded
					// mean of the rounded results at 35.2 and 35.4.
					soildm1 = DataProcess.DataCarry(soildm1, 1);
					soildm2 = DataProcess.DataCarry(soildm2, 1);
					
					qiangduzhi = DataProcess.getAverageFcu(soildm1, soildm2);
				}
			}
			// The pump correction needs a pumped component, a curve flagged by isXiuzheng, and a
			// code outside the four listed. The recorded correction is the rounded difference
			// between the corrected and uncorrected value.
			if(goujian.isBensong() && ("0591S".equals(quxian.getCode()) == false && "0591L".equals(quxian.getCode()) == false && "023S".equals(quxian.getCode()) == false && "023L".equals(quxian.getCode()) == false) && quxian.isXiuzheng()){
				// 泵送修正后的值
				double fcu = pumpEquation(qiangduzhi, tanhuashendu);
				ceiqu.setBensongxiuzhengzhi(DataProcess.DataCarry(fcu - qiangduzhi, 1));
				qiangduzhi = fcu;
			}else{
				// Without pump correction the value is only rounded, and a zero correction is
				// recorded so ceiqu never keeps a stale one.
				qiangduzhi = DataProcess.DataCarry(qiangduzhi, 1);
				ceiqu.setBensongxiuzhengzhi(0D);
			}
			// The display string turns out-of-range values into "<" or ">" bound text, unless
			// ceiqu carries its own override text.
			ceiqu.setBensongxiuzhenghouStr(DataProcess.formatQiangduzhi(quxian, goujian, ceiqu, qiangduzhi));
		}
		
		// 0532 is scaled by a factor that is linear in the strength outside 15..50 and 1 inside.
		// For example 10 gives 1.5357 - 0.357 = 1.1787, so 11.787 rounds to 11.8; 60 gives 0.9311,
		// so 55.866 becomes 55.9. This runs after the display string above was stored, so only the
		// returned value carries the factor.
		if("0532".equals(quxian.getCode())){// 0532 的系数修正
			double xishu;
			if(qiangduzhi <= 15D){
				xishu = DoubleUtil.sub(1.5357, DoubleUtil.mul(0.0357, qiangduzhi)).doubleValue();
			}else if(qiangduzhi >= 50D){
				xishu = DoubleUtil.sub(1.3571, DoubleUtil.mul(0.0071, qiangduzhi)).doubleValue();
			}else{
				xishu = 1;
			}
			qiangduzhi = DataProcess.DataCarry(DoubleUtil.mul(qiangduzhi.doubleValue(), xishu), 1);
		}
		return qiangduzhi;
	}
	
	// 数组数值由小到大排序, null 排在最后
	public static Double[] sort(Double[] a){ 
		// Bubble sort with adjacent swaps that sorts the argument in place and returns the same
		// array, so callers that must keep their input pass a clone.
		Double temp;
		for(int mm=0;mm<a.length;mm++){ 
			for(int nn=0;nn<a.length-mm-1;nn++){ 
				if(a[nn] != null){
					if(a[nn+1] == null || a[nn]>a[nn+1]){ 
						temp=a[nn]; 
						a[nn]=a[nn+1]; 
						a[nn+1]=temp; 
					} 
				}
			} 
		} 
		return a;
	}
	
	// 数组数值由小到大排序, null 排在最后
	public static Integer[] sort(Integer[] a){ 
		Integer temp;
		for(int mm=0;mm<a.length;mm++){ 
			for(int nn=0;nn<a.length-mm-1;nn++){ 
				if(a[nn] != null){
					if(a[nn+1] == null || a[nn]>a[nn+1]){ 
						temp=a[nn]; 
						a[nn]=a[nn+1]; 
						a[nn+1]=temp; 
					} 
				}
			} 
		} 
		return a;
	}

	/**
	 * Same pass structure, comparing through doubleValue, so Integer and Double entries can be
	 * mixed.
	 */
	public static Number[] sort(Number[] a){ 
		Number temp;
		for(int mm=0;mm<a.length;mm++){ 
			for(int nn=0;nn<a.length-mm-1;nn++){ 
				if(a[nn] != null){
					if(a[nn+1] == null || a[nn].doubleValue()>a[nn+1].doubleValue()){ 
						temp=a[nn]; 
						a[nn]=a[nn+1]; 
						a[nn+1]=temp; 
					} 
				}
			} 
		} 
		return a;
	}
	
	/**
	 * @param a
	 * @param xishu  两端各剔除的个数
	 * @return
	 */
	public static double averageRm(Integer[] a, int xishu){
		// Sorts a clone, skips xishu entries at each end and averages the non-null rest, rounded
		// to 0.1. For example 10 values with xishu 2 average indices 2 to 7. If 2·xishu reaches
		// the length, nothing is summed and 0 is returned.
		Integer[] b = DataProcess.sort(a.clone());
		double sum = 0D;
		int n = 0;
		for(int i=xishu; i<b.length-xishu; i++){
			if(b[i] != null){
				sum += b[i];
				n++;
			}
		}
		if(n == 0){
			return 0;
		}else{
			double value = sum/n;
			
			// 强度的均值要进行修约
			value = DataProcess.DataCarry(value, 1);
			return value;
		}
	} 
	
	/**
	 * 剔除3个极大值 3个极小值后的平均值(取第4到第13个)
	 * @param a
	 * @return 
	 */
	public static double averageRm(Double[] a){
		// Reads indices 3 to 12 directly, so the array needs at least 13 slots or the loop throws.
		// For 16 readings this keeps the middle 10. Null slots in that window are skipped and
		// shrink the divisor.
		Double[] b = DataProcess.sort(a.clone());

		int n = 0;
		double sum = 0D;
		for(int i=3; i<13; i++){
			if(b[i] != null) {
				sum += b[i];
				n++;
			}
		}
		if(n == 0){
			return 0;
		}else{
			double value = sum/n;
			
			// 强度的均值要进行修约
			value = DataProcess.DataCarry(value, 1);
			return value;
		}
	} 
	
	/**
	 * 角度修正方程
	 * @return
	 */
	public static double[] angleEquation(double angleCorrected, double preAngle, double ceshijiaodu1, double zhengzhi1, double ceshijiaodu2, double zhengzhi2){
		// Returns {corrected value, correction}, both rounded to 0.1. When preAngle lies on an end
		// node, that node's correction is added as it is. Between nodes the correction is
		// interpolated by how far angleCorrected is past ceshijiaodu1. For example 35.6 with z35 =
		// -4.0 and z36 = -3.8 gives -3.88, rounded to -3.9, and a result of 31.7. Outside the
		// interval both entries stay 0.
		double[] values = new double[2];
		double fcu = 0D;
		if(preAngle == ceshijiaodu1){
			double zz = zhengzhi1;
			fcu = angleCorrected + zz;
			values[1] = zz;
		}else if(preAngle == ceshijiaodu2){
			double zz = zhengzhi2;
			fcu = angleCorrected + zz;
			values[1] = zz;
		}else if(preAngle > ceshijiaodu1 && preAngle < ceshijiaodu2){
			double zz = DoubleUtil.add(zhengzhi1, DoubleUtil.mul(DoubleUtil.sub(zhengzhi2, zhengzhi1), DoubleUtil.sub(angleCorrected, ceshijiaodu1)));// 线性插值
			zz = DataProcess.DataCarry(zz, 1);
			fcu = angleCorrected + zz;
			values[1] = zz; // 修正值
		}else{
			fcu = 0D;
		}
		fcu = DataProcess.DataCarry(fcu, 1);
		values[0] = fcu;
		return values;
	}
	
	/**
	 * 面湿修正方程
	 * @return
	 */
	public static double[] faceEquation(double fcu, double preFace, double face1, double zhengzhi1, double face2, double zhengzhi2){
		// Mirrors angleEquation for the face correction: result and correction in slots 0 and 1,
		// both 0 when preFace lies outside face1..face2.
		double[] values = new double[2];
		double faceValue = 0D;
		if(preFace == face1){
			faceValue = fcu + zhengzhi1;
			values[1] = zhengzhi1;
		}else if(preFace == face2){
			faceValue = fcu + zhengzhi2;
			values[1] = zhengzhi2;
		}else if(preFace > face1 && preFace < face2){
			double zz = DoubleUtil.add(zhengzhi1, DoubleUtil.mul(DoubleUtil.sub(zhengzhi2, zhengzhi1), DoubleUtil.sub(fcu, face1)));// 线性插值
			zz = DataProcess.DataCarry(zz, 1);
			faceValue = fcu + zz;
			values[1] = zz; // 修正值
		}else{// 面湿超出区间值
			faceValue = 0D;
		}
		faceValue = DataProcess.DataCarry(faceValue, 1);
		values[0] = faceValue;
		return values;
	}
	
	/**
	 * 是否是砖
	 * @param quxianbianhao
	 * @return
	 */
	public static boolean isZhuan(String quxianbianhao){
		// Only the two 50315 brick codes count; other 50315 codes return false.
		return quxianbianhao != null && (quxianbianhao.equals("50315P") || quxianbianhao.equals("50315D"));
	}
	
	// 是否是砂浆
	public static boolean isSajiang(String quxianbianhao){
		// Any code with the "20," prefix counts, including 20,371 and 20,372.
		return quxianbianhao != null && quxianbianhao.startsWith("20,"); 
	}
	
	// 是否是高强
	public static boolean isGaoQiang(String quxianbianhao){
		return quxianbianhao != null && (quxianbianhao.startsWith("550,") || quxianbianhao.startsWith("450,"));
	}
	
	/**
	 * 是否是贵州曲线(0851)
	 * @return
	 */
	public static boolean isGuizhou(String code){
		// Exact match only; "0851--------" is not counted.
		return code != null && "0851".equals(code);
	}
	
	/**
	 * 对 20,006~20,010 曲线的实测强度值进行修正
	 * @param value
	 * @return
	 */
	public static double correct(GoujianObject goujian, CeiquObject ceiqu, double value){
		// The second depth value, rounded half-up to a whole number (5.6 becomes 6), must fall
		// within 6..15 inclusive for a shift to apply. The curve code is read from the component,
		// not the curve object. 20,004 and 20,005 have no shift, and a null depth returns the
		// value unchanged.
		Double bihe = ceiqu.getPingjuntanhuashendu1();
		if(bihe == null) return value;
		
		int _bihe = new BigDecimal(bihe).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		if(_bihe <= 15 && _bihe >= 6){
			if("20,006".equals(goujian.getCeiqiangquxianbianhao())){
				value = value - 0.5;
			}else if("20,007".equals(goujian.getCeiqiangquxianbianhao())){
				value = value - 0.2;
			}
			
			if("20,010".equals(goujian.getCeiqiangquxianbianhao())){
				value = value + 0.3;
			}
			
			if("20,008".equals(goujian.getCeiqiangquxianbianhao())){
				value = value - 0.5;
			}
			
			if("20,009".equals(goujian.getCeiqiangquxianbianhao())){
				value = value - 0.9;
			}
		}
		return value;
	}
	
	/**
	 * 实测强度计算
	 * @param face 面湿修正后的参数
	 * @return
	 */
	public static double noModifyEquation(GoujianObject goujian, QuxianObject quxian, Double tanhuashendu,double face){
		// Curves with a fixed formula; any other code falls back to the generic regression held on
		// quxian. 20,001 returns 0 without a depth, and its three formulas split at depths 1 and
		// 3. 550,0551 takes a missing depth as 0.
		double fcu = 0D;
		switch (quxian.getCode()) {
		// An empty code gives 0 rather than reaching the generic regression.
		case "": 
			break;
		case "0871":
			fcu=0.0022*face*face+1.5060*face-16;
			break;
		case "50315P":
			fcu = Math.pow(10.0, -2.0) * 2.0 * Math.pow(face, 2.0) - 0.45 * face + 1.25;
			break;
		case "50315D":
			fcu = 1.7 * Math.pow(10, -3) * Math.pow(face, 2.48);
			break;
		case "010":
			// Surface states other than 0, 1 and 2 match no formula and return 0.
			if(goujian.getCeimianzhuangtai1() == 0){
				fcu = 0.462321*Math.pow(face, 1.2824);
			}else if(goujian.getCeimianzhuangtai1() == 1){
				fcu = 0.210595*Math.pow(face, 1.4863);
			}

		    if(goujian.getCeimianzhuangtai1() == 2){
			   fcu = 0.030685*Math.pow(face, 1.903);
			}
			break;
		case "0311":
			// States 0 and 1 share one formula for 0311 and for 0311Q; only state 2 differs.
			if(goujian.getCeimianzhuangtai1() == 0||goujian.getCeimianzhuangtai1() == 1){
				fcu = 0.030111*Math.pow(face, 1.991718);
			}
			if(goujian.getCeimianzhuangtai1() == 2){
				fcu = 0.020870*Math.pow(face, 2.011928);
			}
			break;			
		case "0311Q":
			if(goujian.getCeimianzhuangtai1() == 0||goujian.getCeimianzhuangtai1() == 1){
				fcu = 0.094104*Math.pow(face, 1.588432);
			}
			if(goujian.getCeimianzhuangtai1() == 2){
				fcu = 0.160660*Math.pow(face, 1.424393);
			}
			break;
		case "0999":
			fcu = 5.0 * Math.pow(10.0, -3.0) * Math.pow(face, 2.1) - 0.9;
			break;
		case "0755" :
			if(goujian.getCeimianzhuangtai1() == 0){
				fcu = DoubleUtil.mul(0.278444, Math.pow(face, 1.481281));
			}else if(goujian.getCeimianzhuangtai1() == 1){
				fcu = DoubleUtil.mul(0.102571, Math.pow(face, 1.718326));
			}else if(goujian.getCeimianzhuangtai1() == 2){
				fcu = DoubleUtil.mul(0.032572, Math.pow(face, 1.963360));
			}
			break;

		case "20,371":
			fcu = DoubleUtil.sub(DoubleUtil.mul(0.69, face), 3.43);
			break;
		case "20,372":
			fcu = 6.09 * Math.pow(10, -3) * Math.pow(face, 2.22);
			break;
		case "20,001":
			// 20,001 needs a depth: null returns 0, depth up to 1 uses the first formula, under 3
			// the second, from 3 the third.
			if(tanhuashendu == null) return 0;

			if(tanhuashendu <= 1){
				fcu = 13.97 * Math.pow(10.0, -5.0) *  Math.pow(face, 3.57);
			}else if(tanhuashendu > 1 && tanhuashendu < 3){
				fcu = 4.85 * Math.pow(10.0, -4.0) *  Math.pow(face, 3.04);
			}else if(tanhuashendu >= 3){
				fcu = 6.34 * Math.pow(10.0, -5.0) * Math.pow(face, 3.60);
			}
			break;
		case "20,004":
			fcu = 0.033284 * Math.pow(face, 1.80154800);
			break;
		case "20,005":
			fcu = 0.019070 * Math.pow(face, 2.00184400);
			break;
		case "20,006":
			fcu = 0.016583 * Math.pow(face, 1.93731900);
			break;
		case "20,007":
			fcu = 0.003138 * Math.pow(face, 2.42934200);
			break;
		case "20,008":
			fcu = 0.023277 * Math.pow(face, 1.80604200);
			break;
		case "20,009":
			fcu = 0.006864 * Math.pow(face, 2.14673000);
			break;
		case "20,010":
			fcu = 0.006161 * Math.pow(face, 2.19061600);
			break;
		case "550,0951":
			fcu = 1.3839*Math.pow(face, 1.0497);
			break;
			
		case "550,0531":
			fcu = 3.7661*Math.pow(face, 0.7717);
			break;
			
		case "550,0532":
			fcu = 2.4*Math.pow(face, 0.9);
			break;
			
		case "550,0551":
			fcu = 32.4922*Math.pow(2.71828, 0.0210*face-0.0510*(tanhuashendu == null ? 0 : tanhuashendu));
			
			break;
		case "450,023":
			fcu = 0.0149 * face * face - 0.450 * face + 39.8;
			
			break;
		case "450,311":
			fcu = 0.2449 * Math.pow(face, 1.367);		
			break;
		case "450,2799": case "450,001":
			fcu = -7.83 + 0.75 * face + 0.0079 * face * face;
			break;
		default:
			// Any code not listed converts with the regression stored on the curve object.
			return DataProcess.noModifyEquation(face, quxian);
		}
		
		return fcu;
	}

	public static double noModifyEquation(double face, QuxianObject quxian) {
		double fcu = 0D;
		
		// Types 0 to 3 are the formulas in the case comments; any other type returns 0. For
		// example type 0 with a = 0.03, b = 2 and face 40 gives 48. Types 2 and 3 divide by face,
		// so face 0 yields an infinity, which DataCarry later turns into 0.
		int huiguifangcheng = quxian.getHuiguifangcheng();// 回归方程类型
		double a = quxian.getA();  
		double b = quxian.getB(); 
		
		switch(huiguifangcheng){
			case 0: // Fcu = a*face^b
				fcu = a * Math.pow(face, b);
				break;
			case 1:// Fcu = a-e^(b*face)
				fcu = a - Math.exp(b * face);
				break;
			case 2:// Fcu = a-b/face
				fcu = a - b / face;
				break;
			case 3: // Fcu = a*10^(b/face)
				fcu = a * Math.pow(10, b / face);
				break;
		}
		return fcu;
	}
	

	/**
	 * 按摊花深度修正
	 * @param fq
	 * @param tanhuashendu
	 * @return
	 */
	public static double dmEquation(GoujianObject goujian, QuxianObject quxian, double fq,double tanhuashendu){
		double fcu = 0D;
		// The tests use contains and run in order, so "0239" and "450,023" take the 023 branch.
		// Its factor 0.933^d is rounded to three places before multiplying, e.g. depth 2 gives
		// 0.870489, so 0.870.
		if(quxian.getCode() != null && quxian.getCode().contains("023")){
			// 023线
			fcu =  new BigDecimal(Math.pow(0.933, tanhuashendu)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * fq;
			
		}else if(quxian.getCode() != null && quxian.getCode().contains("0755")){
			// Surface states outside 0..2 return 0 in the 0755, 010 and 0311 branches.
			if(goujian.getCeimianzhuangtai1() == 0){
				fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.018521, tanhuashendu)));
			}else if(goujian.getCeimianzhuangtai1() == 1){
				fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.027224, tanhuashendu)));      
			}else if(goujian.getCeimianzhuangtai1() == 2){
				fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.030317, tanhuashendu)));

			}
		}else if(quxian.getCode() != null && quxian.getCode().contains("010")){
			if(goujian.getCeimianzhuangtai1() == 0){
				fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.0092, tanhuashendu)));
			}else if(goujian.getCeimianzhuangtai1() == 1){
				fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.0062, tanhuashendu)));
			}else if(goujian.getCeimianzhuangtai1() == 2){
				fcu = DoubleUtil.mul(fq, Math.pow( 10, DoubleUtil.mul(-0.0097, tanhuashendu)));

			}
		}else {
			// "0311Q" also contains "0311" and takes this branch.
			if(quxian.getCode() != null && quxian.getCode().contains("0311")){
				if(goujian.getCeimianzhuangtai1() == 0||goujian.getCeimianzhuangtai1() == 1){
					fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.017347, tanhuashendu)));	


				} else if(goujian.getCeimianzhuangtai1() == 2){
					fcu = DoubleUtil.mul(fq, Math.pow(10.0, DoubleUtil.mul(-0.014850, tanhuashendu)));	 
				}
			}else{
				if("0851".equals(quxian.getCode())){
					// 0851 picks the equation type from the pump flag; all other curves use the
					// type stored on the curve.
					fcu = DataProcess.dmEquation(fq, quxian.getK(), quxian.getC(), tanhuashendu, quxian.isBensong() ? 0 : 2);
				}else{
					// 修正 fq 的值
					fcu = DataProcess.dmEquation(fq, quxian.getK(), quxian.getC(), tanhuashendu, quxian.getTanhuaxiuzheng());
				}
			}
		}
		return fcu;
	}

	/**
	 * 按修正方程修正
	 * 0: f * 10^(k*x)
	 * 1: f * 10^(k*(1-c^-x))
	 * 2: f * x^k
	 * @param fixType 修正方程类型
	 * @return
	 */	
	public static double dmEquation(double beforevalue, double k, double c, double tanhuashendu, int fixType){
		double fcu;
		
		// Example for type 0: k = -0.02 and depth 2 multiply by 10^-0.04, about 0.912. An unknown
		// type returns 0, and type 2 with depth 0 and negative k yields an infinity.
		switch (fixType){
			case 0:
				fcu = beforevalue * Math.pow(10.0, k * tanhuashendu);
				break;
			case 1:
				fcu = beforevalue * Math.pow(10.0, k * (1-Math.pow(c, -tanhuashendu)));
				break;
			case 2:
				fcu = beforevalue * Math.pow(tanhuashendu, k);
				break;
			default:
				fcu = 0D;
		}
		
		return fcu;
	}

	/**
	 * 泵送修正
	 * @return 包括修正值在内的值
	 */
	public static double pumpEquation(double beforeValue, double ceiqutanhuashendu){
		// The input is rounded first. Depth 0–1: +4.5 from 20 to 40, then the bonus drops 0.3 per
		// MPa to 0 at 55, e.g. 42 → 45.9. Adjacent ranges meet (45 → +3.0, 50 → +1.5). Depth 1–2:
		// +3 from 20 to 30, tapering to +1.5 at 35, and 35–50 takes no correction. Values below 20, and
		// any other depth, come back unchanged.
		double da = DataCarry(beforeValue, 1);
		// Depth exactly 1 belongs to the first band and exactly 2 to the second; a negative depth
		// takes no correction.
		if(ceiqutanhuashendu >= 0 && ceiqutanhuashendu <= 1){
			if(da >= 20 && da <=40 ){
				da += 4.5;
			}else if(da > 40 && da <= 45){
				da += 4.5 - 0.3 * (da - 40);
			}else if(da > 45 && da <= 50){
				da += 3.0 - 0.3 * (da - 45);
			}else if(da > 50 && da <= 55){
				da += 1.5 - 0.3 * (da - 50);
			}else if(!(da < 20) && (!(da > 55) || !(da <= 60)) && !(da > 60)){
				da = 0D;
			}
		}else if(ceiqutanhuashendu > 1 && ceiqutanhuashendu <= 2){
			if( da >= 20 && da <= 30){
				da += 3;
			}else if(da > 30 && da <= 35){
				da += 3 - 0.3 * (da - 30);
			}else if(!(da < 20) && (!(da > 50) || !(da <= 60)) && !(da > 60)){
				// 35~50 之间的修正值为 0，换算值不变
			}
		}
		// Rounding again removes floating residue left by the 0.3-per-unit steps.
		da = DataCarry(da, 1);
		return da;
	}

	/**
	 * 系数修正: 1 为相乘, 2 为相加
	 * @param xishu
	 * @param d
	 * @return
	 */
	public static double coefficientEquation(double xishu, double d, int type){
		double value = 0D;
		// Type 1 multiplies and type 2 adds, e.g. 0.95·32.4 = 30.78, returned as 30.8; any other
		// type returns 0.
		switch (type){
			case 1:
				value = xishu * d;
			break;
			case 2:
				value = xishu + d;
			break;
		}
		value = DataProcess.DataCarry(value, 1);
		return value;
	}
	
	/**
	 * 判断抗压强度是否在正常范围
	 * @param face 抗压强度
	 * @param before 下限
	 * @param after 上限
	 * @return
	 */
	public String judgeFcu(double face, double before, double after){
		// The bounds are doubles, so the text carries a decimal: before 10 and face 8.2 give
		// "<10.0". A value equal to a bound is returned as its own text.
		if(face < before){
			return "<" + before;
		}
		if(face > after){
			return ">" + after;
		}
		return Double.toString(face);
	}
	
	/**
	 * 计算平均值、标准差及推定值
	 */
	@Deprecated
	public static void getFcus(BaseGoujianObject goujian, Double[] fcus)  {
		// Works on a sorted clone, so the caller's array keeps its order.
		Double[] a = DataProcess.sort(fcus.clone());
		
		// 计算
		Number pingjunzhi = null;
		Number biaozhuncha = null;
		Number tuidingzhi = null;
		
		int num = 0;
		double sum = 0D;
		for (int i = 0; i < a.length; i++) {
			if(a[i] != null){
				num++;
				sum += a[i];
			}
		}
		// With no non-null values the four summary fields are cleared to null before returning.
		if(num == 0){
			goujian.setTuidingzhi(null);
			goujian.setBiaozhuncha(null);
			goujian.setPingjunzhi(null);
			goujian.setZuixiaozhi(null);
			return;
		}
		// 均值
		pingjunzhi = DataProcess.DataCarry(sum/num, 1);
		
		// 标准差
		double sbzc = 0D;
		for(int ii=0;ii<a.length;ii++){
			if(a[ii] != null){
				sbzc += (pingjunzhi.doubleValue() - a[ii]) * (pingjunzhi.doubleValue() - a[ii]);
			}
		}
		// Sample standard deviation with n-1, rounded to two places; the estimate is mean minus
		// 1.645 deviations, rounded to one place.
		biaozhuncha = DataProcess.DataCarry(Math.sqrt(sbzc/(num-1)), 2);
		tuidingzhi = pingjunzhi.doubleValue() - 1.645 * biaozhuncha.doubleValue();
		tuidingzhi = DataProcess.DataCarry(tuidingzhi.doubleValue(), 1);
	}
	
	/**
	 * 计算强度值和结论
	 * @param fcuObject
	 * @param Fcu
	 * @param pre
	 * @param end
	 * @return
	 */
	public static String checkFcu(BaseGoujianObject fcuObject, Double[] Fcu, double pre, double end){
		// 设置默认值
		fcuObject.setTuidingzhi("/");
		fcuObject.setBiaozhuncha("/");
		fcuObject.setPingjunzhi("/");
		fcuObject.setZuixiaozhi("/");
		
		String conclusion = "";
		
		// 确定极大值
		if(end == 0){
			// An upper bound of 0 stands for 60.
			end = 60D;
		}
		
		Double[] a = DataProcess.sort(Fcu.clone());
		
		// After sorting the smallest value is at index 0, so a null there returns the
		// not-calculated text with the placeholders.
		if(a[0] == null){
			return "未计算";
		}
		
		int num = a.length;
		double pingjunzhi1;// 平均值
		double pingjunzhi1_carry;// 修约后的平均值
		// 标准差
		String biaozhunchaStr;
		double biaozhuncha1;
		String tuidingzhiStr;
		double tuidingzhi1;
		// 平均值
		double sum = 0D;
		for(int i = 0; i < num; i++){
			sum = DoubleUtil.add(sum, a[i]);
		}
		pingjunzhi1 = 	DoubleUtil.div(sum, num);

		pingjunzhi1_carry = DataProcess.DataCarry(pingjunzhi1,1);
		double pingjunZuixiaozhi = a[0];
		fcuObject.setZuixiaozhi(pingjunZuixiaozhi + "");   //最小值
		
		// 标准差
		double powSum = 0D;
		for(int ii=0;ii<num;ii++){
			// Sum of a² minus n·mean², the same as the sum of squared deviations. For example 30,
			// 32, 34 give 3080 - 3072 = 8, then sqrt(8/2) = 2, shown as "2.00".
			powSum += a[ii] * a[ii] - pingjunzhi1 * pingjunzhi1;
		} 
		biaozhunchaStr = DataProcess.DataCarryAsString(Math.sqrt(powSum/(num-1)), 2);// 标准差 

		biaozhuncha1 = Double.parseDouble(biaozhunchaStr); 
		
		// Checked in order: a minimum below pre, a maximum above end, fewer than 5 values, 5 to 9
		// values (estimate by minimum), and 10 or more (statistical estimate). Each case sets
		// different fields.
		if(a[0] < pre){
			conclusion = "推定值<" + pre + "(MPa),按最小值推定";
			fcuObject.setTuidingzhi("<" + pre);
			fcuObject.setPingjunzhi("/");
			fcuObject.setZuixiaozhi("<" + pre);
		}else if(a[a.length - 1] > end){
			if(a[0] > end){
				conclusion = "推定值>" + end + "(MPa),按最小值推定";
				fcuObject.setTuidingzhi(">" + end);
				fcuObject.setPingjunzhi("/");
				fcuObject.setZuixiaozhi(">" + end);
			}else{
				conclusion = "推定值=" + a[0] + "(MPa),按最小值推定";
				fcuObject.setTuidingzhi(String.valueOf(a[0]));
				fcuObject.setPingjunzhi("/");
				if(a[0] == 0D){
					fcuObject.setZuixiaozhi("/");
				}else{
					fcuObject.setZuixiaozhi(String.valueOf(a[0]));
				}
			}
		}else if(a.length < 5){
			conclusion = "推定值=" + a[0] + "(MPa),按最小值推定";
			fcuObject.setTuidingzhi(a[0] + "");
			fcuObject.setPingjunzhi(String.valueOf(pingjunzhi1_carry));
			fcuObject.setZuixiaozhi(a[0] + "");
		}else{
			// The rounded mean is used here, e.g. 32.0 - 1.645·2.00 = 28.71, stored as "28.7".
			tuidingzhiStr = DataProcess.DataCarryAsString(pingjunzhi1_carry - 1.645 * biaozhuncha1, 1); // 推定值
			tuidingzhi1 = Double.parseDouble(tuidingzhiStr);
			
			if(a.length < 10){
				conclusion = "推定值=" + a[0] + "(MPa),按最小值推定";
				fcuObject.setTuidingzhi(a[0] + "");
				SystemConfigObject config = SystemConfigModel.getModel().getSystemConfig();
				// The deviation is shown when getShowBzc is set, or when neither display flag is
				// set.
				if(config.getShowBzc() 
						|| (config.getNotShowBzc() == false && config.getShowBzc() == false)){
					fcuObject.setBiaozhuncha(biaozhunchaStr);
					conclusion += "，标准差=" + biaozhunchaStr ;
				}
				fcuObject.setPingjunzhi("" + pingjunzhi1_carry);
			}else{
				if(tuidingzhi1 < pre){
					conclusion = "推定值<" + pre + "(MPa),标准差="+biaozhunchaStr+",平均值="+pingjunzhi1_carry+"(MPa),最小值="+a[0] + "(MPa)";
					fcuObject.setTuidingzhi("<"+ pre);
					fcuObject.setBiaozhuncha(biaozhunchaStr);
					fcuObject.setPingjunzhi("" + pingjunzhi1_carry);
				}else if(tuidingzhi1 > end){
					conclusion = "推定值>" + end + "(MPa),标准差="+biaozhunchaStr+",平均值="+pingjunzhi1_carry+"(MPa),最小值="+a[0] + "(MPa)";
					fcuObject.setTuidingzhi(">"+ end);
					fcuObject.setBiaozhuncha(biaozhunchaStr);
					fcuObject.setPingjunzhi("" + pingjunzhi1_carry);
				}else{
					fcuObject.setTuidingzhi(tuidingzhiStr);
					fcuObject.setBiaozhuncha(biaozhunchaStr);
					fcuObject.setPingjunzhi("" + pingjunzhi1_carry);
					boolean flag = (pingjunzhi1 < 25 && biaozhuncha1 > 4.5) || 
							(pingjunzhi1 >= 25 && pingjunzhi1 <= 50 && biaozhuncha1 > 5.5) || 
							(pingjunzhi1 > 50 && biaozhuncha1 > 6.5);
					if(flag){
						conclusion = "推定值=" + tuidingzhiStr + "(MPa),标准差="+biaozhunchaStr+",平均值="+pingjunzhi1_carry+"(MPa),最小值="+a[0] + "(MPa)";
					}else{
						conclusion = "推定值=" + tuidingzhiStr + "(MPa),标准差="+biaozhunchaStr+",平均值="+pingjunzhi1_carry+"(MPa),最小值="+a[0] + "(MPa)";
					}
				}
			}
		}
		
		if(fcuObject instanceof GoujianObject){
			String code = ((GoujianObject)fcuObject).getCeiqiangquxianbianhao();
			// An empty curve code replaces the estimate with the rounded mean, overriding any
			// branch above.
			if("".equals(code)){
				conclusion = "推定值=" + pingjunzhi1_carry;
				fcuObject.setTuidingzhi(String.valueOf(pingjunzhi1_carry));
			}else if("20,001".equals(code)
					 || "20,002".equals(code)
					 || "20,003".equals(code)
					 || "20,004".equals(code)
					 || "20,005".equals(code)
					 || "20,006".equals(code)
					 || "20,007".equals(code)
					 || "20,008".equals(code)
					 || "20,009".equals(code)
					 || "20,010".equals(code)
					 ){
				// Mortar curves redo the estimate. With 6 or more values in range it is the
				// smaller of 1.18·minimum and 0.91·mean. For example a minimum of 8.0 and a mean
				// of 10.0 give 9.44 and 9.1, so 9.1.
				if(a[0] < pre){
					fcuObject.setTuidingzhi("推定值<" + pre);
					conclusion = "推定值<" + pre + "(MPa)"+",按最小值推定";
				}else if(a[a.length - 1] > end){
					fcuObject.setTuidingzhi(String.valueOf(a[0]));
					fcuObject.setPingjunzhi("/");
					conclusion = "平均值=/" + ",最小值="+a[0] + "(MPa)";
				}else if(a.length < 6){
					fcuObject.setTuidingzhi(String.valueOf(a[0]));
					conclusion = "平均值=" + pingjunzhi1_carry + "(MPa),最小值="+a[0] + "(MPa)";
				}else{
					double v1 = DoubleUtil.mul(1.18, a[0]);
					double v2 = DoubleUtil.mul(0.91, pingjunzhi1);
					double value = v1<v2?v1:v2;
					value = DataProcess.DataCarry(value, 1);
					fcuObject.setTuidingzhi(String.valueOf(value));
					conclusion = "平均值=" + pingjunzhi1_carry + "(MPa),最小值="+a[0] + "(MPa)";
				}
			}
		}

		return conclusion;
	}
	
	/**
	 * 砖强度等级结论
	 * @param soiltype 曲线编号
	 * @param pingjunzhi 平均值
	 * @param zuixiaozhi 最小值
	 * @param fcu 抗压强度
	 * @param biaozhuncha 标准差
	 * @return
	 */
	private static String getZhuanConclusion(String soiltype, double pingjunzhi, double zuixiaozhi, double fcu,
			double biaozhuncha){
		// Per brick code, the grade starts at the lowest text. The mean picks a band. A deviation
		// above 0.21 grades by fcu, and otherwise by the minimum against lower thresholds. For
		// example 50315D with mean 26, deviation 0.3 and fcu 17 gives MU20. Codes other than the
		// two bricks return null.
		String zhuanConclusion = null;
		if("50315D".equals(soiltype)){
			zhuanConclusion = "<MU10";
			if(pingjunzhi >= 30){
				if(biaozhuncha > 0.21){
					if(fcu >= 25){
						zhuanConclusion = "MU30";
					}else if(fcu >= 22){
						zhuanConclusion = "MU25";
					}else if(fcu >= 16){
						zhuanConclusion = "MU20";
					}else if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}
				}else{
					if(zuixiaozhi >= 22){
						zhuanConclusion = "MU30";
					}else if(zuixiaozhi >= 18){
						zhuanConclusion = "MU25";
					}else if(zuixiaozhi >= 14){
						zhuanConclusion = "MU20";
					}else if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}
				}
			}else if(pingjunzhi >= 25){
				if(biaozhuncha > 0.21){
					if(fcu >= 22){
						zhuanConclusion = "MU25";
					}else if(fcu >= 16){
						zhuanConclusion = "MU20";
					}else if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}
				}else{
					if(zuixiaozhi >= 18){
						zhuanConclusion = "MU25";
					}else if(zuixiaozhi >= 14){
						zhuanConclusion = "MU20";
					}else if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}
				}
			}else if(pingjunzhi >= 20){
				if(biaozhuncha > 0.21){
					if(fcu >= 16){
						zhuanConclusion = "MU20";
					}else if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}
				}else{
					if(zuixiaozhi >= 14){
						zhuanConclusion = "MU20";
					}else if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}
				}
			}else if(pingjunzhi >= 15){
				if(biaozhuncha > 0.21){
					if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}
				}else{
					if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}
				}
			}else if(pingjunzhi >= 10){
				if(biaozhuncha > 0.21){
					if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}
				}else{
					if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}
				}
			}
		}else if("50315P".equals(soiltype)){
			zhuanConclusion = "<MU7.5";
			if(pingjunzhi >= 25){
				if(biaozhuncha > 0.21){
					if(fcu >= 22){
						zhuanConclusion = "MU25";
					}else if(fcu >= 16){
						zhuanConclusion = "MU20";
					}else if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}else if(fcu >= 5.5){
						zhuanConclusion = "MU7.5";
					}
				}else{
					if(zuixiaozhi >= 18){
						zhuanConclusion = "MU25";
					}else if(zuixiaozhi >= 14){
						zhuanConclusion = "MU20";
					}else if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}else if(zuixiaozhi >= 5.0){
						zhuanConclusion = "MU7.5";
					}
				}
			}else if(pingjunzhi >= 20){
				if(biaozhuncha > 0.21){
					if(fcu >= 16){
						zhuanConclusion = "MU20";
					}else if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}else if(fcu >= 5.5){
						zhuanConclusion = "MU7.5";
					}
				}else{
					if(zuixiaozhi >= 14){
						zhuanConclusion = "MU20";
					}else if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}else if(zuixiaozhi >= 5.0){
						zhuanConclusion = "MU7.5";
					}
				}
			}else if(pingjunzhi >= 15){
				if(biaozhuncha > 0.21){
					if(fcu >= 12){
						zhuanConclusion = "MU15";
					}else if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}else if(fcu >= 5.5){
						zhuanConclusion = "MU7.5";
					}
				}else{
					if(zuixiaozhi >= 10){
						zhuanConclusion = "MU15";
					}else if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}else if(zuixiaozhi >= 5.0){
						zhuanConclusion = "MU7.5";
					}
				}
			}else if(pingjunzhi >= 10){
				if(biaozhuncha > 0.21){
					if(fcu >= 7.5){
						zhuanConclusion = "MU10";
					}else if(fcu >= 5.5){
						zhuanConclusion = "MU7.5";
					}
				}else{
					if(zuixiaozhi >= 6.5){
						zhuanConclusion = "MU10";
					}else if(zuixiaozhi >= 5.0){
						zhuanConclusion = "MU7.5";
					}
				}
			}else if(pingjunzhi >= 7.5){
				if(biaozhuncha > 0.21){
					if(fcu >= 5.5){
						zhuanConclusion = "MU7.5";
					}
				}else{
					if(zuixiaozhi >= 5.0){
						zhuanConclusion = "MU7.5";
					}
				}
			}
		}
		return zhuanConclusion;
	}

	/**
	 * 计算平均值
	 * @param fcu1
	 * @param fcu2
	 * @return 强度值
	 */
	public static double getAverageFcu(double fcu1,double fcu2){
		// The sum is halved and rounded half-even: 30.3 and 30.6 give 30.45, and the kept digit 4
		// is even, so 30.4.
		return DataProcess.DataCarry(DoubleUtil.add(fcu1, fcu2)/2, 1);
	}
	
	/**
	 * 强度修约
	 * @param fcu
	 * @return
	 */
	public static double DataCarry(double fcu, int xishu){
		return Double.parseDouble(DataCarryAsString(fcu, xishu));
	}
	
	public static String DataCarryAsString(double fcu, int xishu){
		// NaN and infinities become "0", which spares the string parsing below from non-numeric
		// text.
		if(Double.isNaN(fcu)) return "0";
		if(Double.isInfinite(fcu)) return "0";
		double xs = 0D;
		if(xishu == 1){
			xs = 0.1;
		}else if(xishu == 2){
			xs = 0.01;
		}
		
		// Works on Double.toString text, which is plain decimal for magnitudes from 0.001 up to
		// 10^7; the digit after the kept places decides the rounding.
		String ms = Double.toString(fcu);
		int index = ms.indexOf(".");
		String msSuffix = ms.substring(index+1, ms.length());
        int fcuCarryXishu = xishu;
		if(msSuffix.length() > fcuCarryXishu){
			int xiaoshushen = Integer.parseInt(msSuffix.substring(fcuCarryXishu, fcuCarryXishu+1));
			// Truncating the text drops the tail, e.g. 30.34 becomes 30.3.
			if(xiaoshushen <= 4){// 后面尾数小于等于4，尾数舍去
				fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1));
			}else if(xiaoshushen >= 6){// 后面尾数大于等于6，尾数前一位进1
				// Negative values are truncated toward zero, so a round-up moves one unit further
				// from zero, e.g. -2.37 becomes -2.4.
				if(fcu < 0){
					fcu = Double.parseDouble(ms.substring(0, index+fcuCarryXishu+1))-xs;
				}else{
					fcu = Double.parseDouble(ms.substring(0, index+fcuCarryXishu+1))+xs;
				}
			}else{// 后面数字等于5
				// A final 5 with nothing after it rounds to even: 30.45 keeps 30.4 and 30.35
				// becomes 30.4.
				if(msSuffix.length() == fcuCarryXishu+1){
					int dd = Integer.parseInt(msSuffix.substring(0,fcuCarryXishu));
					if(dd%2 == 0){// 前一位是偶数，尾数舍去
						fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1));
					}else{// 前一位是奇数，尾数前一位进1 
						if(fcu < 0){
							fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1))-xs;
						}else{
							fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1))+xs;
						}
					}
				}else{
					String restms = msSuffix.substring(fcuCarryXishu+1);
					restms = restms.replaceAll("0", "");
					if("".equals(restms)){
						int dd = Integer.parseInt(msSuffix.substring(0,1));
						if(dd%2 == 0){// 前一位是偶数，尾数舍去
							fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1));
						}else{// 前一位是奇数，尾数前一位进1 
							if(fcu < 0){
								fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1))-xs;
							}else{
								fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1))+xs;
							}
						}
					}else{
						// 尾数前一位进1 
						if(fcu < 0){
							fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1))-xs;
						}else{
							fcu = Double.parseDouble(ms.substring(0,index+fcuCarryXishu+1))+xs;
						}
					}
				}
			}
		}
		// The adding of 0.1 or 0.01 can leave residue such as 30.400000000000002, and the
		// fixed-decimal pattern prints it as 30.4.
		DecimalFormat format = null;
		if(xishu == 1){
			format = new DecimalFormat("0.0");
		}else if(xishu == 2){
			format = new DecimalFormat("0.00");
		}else if(xishu == 3){
			format = new DecimalFormat("0.000");
		}
		return format.format(fcu);
	}
	
	/**
	 * 格式化强度值 界面显示强度值
	 * @param point
	 * @return
	 */
	public static String formatQiangduzhi(QuxianObject quxian, GoujianObject goujian, CeiquObject ceiqu, Double point){
		// Override text on the zone wins. The "XXXX" marker shows values under 10 as "<10" and
		// others plainly; any other text is returned as it is.
		if(ceiqu.getTmp() != null){
			if("XXXX".equals(ceiqu.getTmp())){
				if(point < 10){
					return "<10";
				}else{
					return String.valueOf(point);
				}
			}else{
				return ceiqu.getTmp();
			}
		}else if(quxian != null){
			if(point == null) return null;
			String static_value = null;
			// Out-of-range values show as the bound with ".0" appended after "<" or ">"; a value
			// equal to a bound prints as a number.
			if(point < quxian.getFcuDown()){
				static_value = "<" + quxian.getFcuDown() + ".0";
			} else if(point > quxian.getFcuUP()){
				static_value = ">" + quxian.getFcuUP() + ".0";
			}else{
				static_value = String.valueOf(point);
			}
			return static_value;
		}else{
			return String.valueOf(point);
		}
	}
	
	/**
	 * 将摊花值整理为指定间距的数据
	 * @param quxianbianhao
	 * @param before
	 * @return
	 */
	public static double tanhuazhiFormat(Long quxianbianhao, double before){
		// Loads the curve by id before formatting; the id must be non-null because longValue is
		// called on it.
		QuxianObject q = CqqxDbManager.getInstance().getEntityById(quxianbianhao.longValue());
		return tanhuazhiFormat(q, before);
	}
	
	/**
	 * 贵州按照0.25的间距
	 * 20,004~20,010 取整
	 * 其余按照0.5的间距
	 * @param before
	 * @return
	 */
	public static double tanhuazhiFormat(QuxianObject quxian,double before){
		// 判断上限
		if(quxian != null && quxian.getDmUP() > 0 && before >= quxian.getDmUP()){
			return quxian.getDmUP();
		} else if (quxian != null && isGuizhou(quxian.getCode())) {
			// 贵州的修正
			if (before >= quxian.getDmUP()){
				return quxian.getDmUP();
			} else {
				// 0851 depths are rounded to two places and snapped to the nearer 0.25 step, with
				// the midpoint going up. For example 1.37 has remainder 0.12, lower 1.25, upper
				// 1.5 and midpoint 1.375, so it returns 1.25, while 1.38 returns 1.5.
				before = DataProcess.DataCarry(before, 2);
				
				float b = new BigDecimal(before % 0.25).floatValue(); 

				if (b == 0) {
					return before;
				} else {
					// 以0.25为间距格式化
					Double lower = DoubleUtil.setScale(DoubleUtil.sub(before, b), 2);
					Double upper = DoubleUtil.setScale(DoubleUtil.add(lower, 0.25), 2);
					if (before < DoubleUtil.add(lower, DoubleUtil.div(DoubleUtil.sub(upper, lower), 2.0, 3))) {
						return lower;
					} else {
						return upper;
					}
				}
			}
		} else if ((quxian != null) && ("20,004".equals(quxian.getCode())
					|| "20,005".equals(quxian.getCode()) || "20,006".equals(quxian.getCode())
					|| "20,007".equals(quxian.getCode()) || "20,008".equals(quxian.getCode())
					|| "20,009".equals(quxian.getCode()) || "20,010".equals(quxian.getCode())))// 对整数处理
		{
			// The 20,004..20,010 mortar curves round the value to a whole number through
			// DoubleUtil.setScale.
			return DoubleUtil.setScale(before, 0);
		}

		return tanhuazhiFormat(before);
	}
	
	/**
	 * 按曲线类型判定是否合格
	 * @param code
	 * @param count
	 * @return
	 */
	public static String lvding(String code, int count){
		// A blank code fails outright. The "20,0" prefix takes 72..76, so 20,371 falls to the
		// default 78..82 range; 550 codes take 82..84, 450 codes 86..90, all inclusive, e.g.
		// 550,0531 with 83 passes.
		if(StringUtil.isBlank(code)) return "不合格";
		
		if(code.startsWith("20,0")){
			return count >= 72 && count <= 76 ? "合格" : "不合格";
		}else if(code.startsWith("550,")){
			return count >= 82 && count <= 84 ? "合格" : "不合格";
		}else if(code.startsWith("450,")){
			return count >= 86 && count <= 90 ? "合格" : "不合格";
		}
		return count >= 78 && count <= 82 ? "合格" : "不合格";
	}
	
	/**
	 * 判断是否是同一类曲线
	 * @param cequ1
	 * @param cequ2
	 * @return true: 同一类
	 */
	public static boolean isSameTypeQuxian(String cequ1, String cequ2){
		// A code starting with 0311Q matches only an identical code, even against another code
		// starting with "0". Prefix families match each other, and codes starting with "0" also
		// match 11111 and 22222 in either order. Null arguments throw on startsWith.
		if(cequ2.startsWith("0311Q") || cequ1.startsWith("0311Q")){
			return cequ1.equals(cequ2);
		}else if(cequ1.startsWith("550") && cequ2.startsWith("550")){
			return true;
		}else if(cequ1.startsWith("450") && cequ2.startsWith("450")){
			return true;
		}else if(cequ1.startsWith("Q225") && cequ2.startsWith("Q225")){
			return true;
		}else if(cequ1.startsWith("20") && cequ2.startsWith("20")){
			return true;
		}else if(cequ2.startsWith("50315") && cequ1.startsWith("50315")){
			return true;
		}else if((cequ1.startsWith("0") && (cequ2.startsWith("0") || cequ2.equals("11111") || cequ2.equals("22222"))) 
				|| ("22222".equals(cequ1) && cequ2.startsWith("0")) || ("11111".equals(cequ1) && cequ2.startsWith("0"))){
			return true;
		}
		return cequ1.equals(cequ2);
	}
	
	public static double tanhuazhiFormat(double before){
		// 按0.5的间距取值
		int fcu = (int)before;
		double patternDec = before % 1.0;
		if(0.25 < patternDec && patternDec < 0.75){
			return fcu + 0.5;
		}else if(patternDec <= 0.25){
			return fcu + 0D;
		}else{
			return fcu + 1D;
		}
	}
	
}
