/*
 * Computes derived results for three kinds of member records and writes them back through setters.
 * For a GoujianObject it averages each zone's tanhuashendu readings, gives every zone the member
 * average when any zone lacks one, and finds the zone with the lowest mean reading. It then
 * computes each zone's strength, applies at most one correction, passes the strengths to
 * DataProcess.checkFcu for a conclusion, reverts the correction on a copy of the estimate and
 * relates the estimate to the design grade. For LbyGoujianObject and GjyGoujianObject it sorts
 * each point's thickness into pass or fail against limits and computes pass rates. Integer
 * rounding goes through DataCarryAsInt.
 */
package com.jalvonor.util;

import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.object.LbyScopeObject;
import com.jalvonor.object.QuxianObject;
import com.pelralin.database.LbyScopeDbManager;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.util.DoubleUtil;

import java.util.List;

public class CalculateUtil {

	public static final int AlgorithmVersion = 3; // 当前算法版本

	/**
	 * Sets pingjuntanhuashendu1 to the mean of the non-null tanhuashendu1 to 3 readings, formatted
	 * by DataProcess.tanhuazhiFormat; tanhuashendu4 counts only when DataProcess.isGuizhou accepts
	 * the curve code. E.g. readings 1.0, 1.5, null, 2.0 on a curve that isGuizhou rejects average
	 * 1.0 and 1.5 to 1.25 before formatting.
	 */
	public static void caclPingjuntanhuashendu1(CeiquObject cequ, QuxianObject quxian) {
		
		if(cequ.getTanhuashendu1() == null&&cequ.getTanhuashendu2() == null&&cequ.getTanhuashendu3() == null&&cequ.getTanhuashendu4() == null) {
			cequ.setPingjuntanhuashendu1(null);
			return;
		}
		
		int count = 0;
		double totalTanhuashendu = 0;
		if (cequ.getTanhuashendu1() != null) {
			totalTanhuashendu += cequ.getTanhuashendu1();
			count++;
		}
		if (cequ.getTanhuashendu2() != null) {
			totalTanhuashendu += cequ.getTanhuashendu2();
			count++;
		}
		if (cequ.getTanhuashendu3() != null) {
			totalTanhuashendu += cequ.getTanhuashendu3();
			count++;
		}
		if (cequ.getTanhuashendu4() != null) {
			if (DataProcess.isGuizhou(quxian.getCode())) {
				totalTanhuashendu += cequ.getTanhuashendu4();
				count++;
			}
		}
		
		// Count can still be zero here when only tanhuashendu4 is set and the curve is not
		// isGuizhou.
		if (count == 0) {
			cequ.setPingjuntanhuashendu1(null);
		}else {
			cequ.setPingjuntanhuashendu1(DataProcess.tanhuazhiFormat(quxian, DoubleUtil.div(totalTanhuashendu, count)));
		}
	}

	/**
	 * Returns with nothing changed when the member has a blank curve number, no zones, or no
	 * matching curve record. The curve is looked up by id when one is set, otherwise by its code.
	 */
	public static void goujian(GoujianObject goujian) {
		if (goujian.getCeiqiangquxianbianhao() == null || "".equals(goujian.getCeiqiangquxianbianhao().trim())) {
			return;
		}
		if (goujian.getCeiquObjects() == null || goujian.getCeiquObjects().size() == 0) {
			return;
		}
		QuxianObject quxian = goujian.getCeiqiangquxianid() != null ? CqqxDbManager.getInstance().getEntityById(goujian.getCeiqiangquxianid())
				: CqqxDbManager.getInstance().getEntityByCode(goujian.getCeiqiangquxianbianhao());
		if (quxian == null) {
			return;
		}
		List<CeiquObject> cequs = goujian.getCeiquObjects();

		// 求平均碳化深度
		if (cequs != null) {
			// The flag turns false if any zone's average is null; the total and count cover only
			// the zones that have a value.
			boolean tanhuajiaoCompleted = true;
			double totalTanhuajiao = 0;
			int count = 0;
			for (int i = 0; i < goujian.getCeiquObjects().size(); i++) {
				caclPingjuntanhuashendu1(goujian.getCeiquObjects().get(i), quxian);
				Double pingjuntanhuashendu1 = goujian.getCeiquObjects().get(i).getPingjuntanhuashendu1();
				// pingjuntanhuashendu2 starts as the zone's own average and is replaced below if
				// any zone lacks one.
				goujian.getCeiquObjects().get(i).setPingjuntanhuashendu2(pingjuntanhuashendu1);
				if (pingjuntanhuashendu1 == null) {
					tanhuajiaoCompleted = false;
				}else {
					totalTanhuajiao += pingjuntanhuashendu1;
					count++;
				}
			}

			// 有测区缺少碳化深度时，所有测区统一使用已有值的平均值
			if (!tanhuajiaoCompleted) {
				// Every zone gets the same formatted member average, e.g. zone averages 1.0, null,
				// 2.0 give 1.5 for all three; if no zone has a value, every zone gets null.
				Double finalTanhuajiao = null ;
				if (count != 0) {
					finalTanhuajiao = DataProcess.tanhuazhiFormat(quxian,
							DoubleUtil.div(totalTanhuajiao, (double) count).doubleValue());
				}
				for (int i = 0; i < goujian.getCeiquObjects().size(); i++) {
					goujian.getCeiquObjects().get(i).setPingjuntanhuashendu2(finalTanhuajiao);
				}
			}

			// Only a strictly lower mean replaces the minimum, so on a tie the earlier zone keeps
			// the index.
			int minRmIndex = 0;
			double minRm = Double.MAX_VALUE;
			for (int i = 0; i < goujian.getCeiquObjects().size(); i++) {
				CeiquObject cequ = goujian.getCeiquObjects().get(i);
				double pingjunzhi = 0.0f;
				// The mean reading is chosen by case: the Q values when isQvalue holds, the first
				// 12 readings when isSajiang accepts the code, the first 5 for codes starting with
				// 50315, otherwise the full array. The second argument to averageRm differs in
				// each case.
				if (cequ.isQvalue()) {
					pingjunzhi = DataProcess.averageRm(cequ.getQValue());
				} else if (DataProcess.isSajiang(quxian.getCode())) {
					// The value array must hold at least 12 entries here (5 in the next branch); a
					// shorter one throws ArrayIndexOutOfBoundsException.
					Integer[] array = (Integer[]) cequ.getValue();
					Integer[] hds = new Integer[12]; // 只取前12个值
					for (int j = 0; j < hds.length; j++) {
						hds[j] = array[j];
					}
					pingjunzhi = DataProcess.averageRm(hds, 1);
				} else if(quxian.getCode().startsWith("50315")) {
					Integer[] array = (Integer[]) cequ.getValue();
					Integer[] hds = new Integer[5]; // 只取前5个值
					for (int j = 0; j < hds.length; j++) {
						hds[j] = array[j];
					}
					pingjunzhi = DataProcess.averageRm(hds, 0);
				} else {
					pingjunzhi = DataProcess.averageRm((Integer[]) cequ.getValue(), 3);
				}

				if (minRm > pingjunzhi) {
					minRm = pingjunzhi;
					minRmIndex = i;
				}
				cequ.setPingjunzhi(pingjunzhi);
			}
			goujian.setMinRmIndex(minRmIndex);
		}

		// Holds each zone's strength after any correction; this array, not the zone objects, is
		// what checkFcu judges.
		Double qiangduzhis[] = new Double[goujian.getCeiquObjects().size()];
		boolean hunanXZQ = false;
		// Only the three curve codes 0591S, 0591L and 0591 get the out-of-range marking and the
		// minimum-based estimate below.
		if ("0591S".equals(quxian.getCode()) || "0591L".equals(quxian.getCode()) || "0591".equals(quxian.getCode())) { 
			hunanXZQ = true;
		}
		boolean needXiuzheng = false;
		boolean fcuNeedXiuzheng = false;

		for (int i = 0; i < goujian.getCeiquObjects().size(); i++) {
			/* 强度值单独处理 */
			Double cequQdz = DataProcess.getCequQdz(goujian, goujian.getCeiquObjects().get(i), quxian);				// 得到强度值
			goujian.getCeiquObjects().get(i).setQiangduzhi(cequQdz);							// 得到强度值后设置到弹击对象中
			goujian.getCeiquObjects().get(i).setBiduixiuzhengzhi(null);							// 注意：此项的设置要放在修正对象的修正值设置之前
			// The pre-correction figure is formatted from the uncorrected strength; the same
			// formatting runs again after correction for biduixiuzhenghou.
			goujian.getCeiquObjects().get(i).setBiduixiuzhengqian(														// 计算修正前的值
					DataProcess.formatQiangduzhi(quxian, goujian, goujian.getCeiquObjects().get(i), goujian													// 格式化强度值
							.getCeiquObjects().get(i).getQiangduzhi()));
			goujian.getCeiquObjects().get(i).setTmp(null);
			/**
			 * 强度值可能低于10和大于60
			 */

			if (goujian.isXiuzheng()) {
				if (hunanXZQ) {
					// A strength above 60 or below 10 is marked '>60' or '<10' in tmp and sets
					// needXiuzheng; an in-range zone gets 'XXXX'. A null strength from getCequQdz
					// throws NullPointerException when unboxed here.
					if (cequQdz > 60f || cequQdz < 10F) { 
						qiangduzhis[i] = cequQdz;
						goujian.getCeiquObjects().get(i).setTmp(cequQdz > 60f ? ">60" : "<10");
						needXiuzheng = true;
					}else {
						goujian.getCeiquObjects().get(i).setTmp("XXXX");
					}
				}

				// Exactly one correction applies, in this order: add the offset, multiply by the
				// coefficient, or multiply by the lingqi factor, each rounded to one decimal by
				// DataCarry and stored as biduixiuzhengzhi. E.g. 30.5 with offset 1.2 gives 31.7.
				// These branches overwrite any value the range check stored, and fcuNeedXiuzheng
				// is set even when no factor is present.
				if (goujian.getXiuzhengByXiuzhengliang() && goujian.getXiuzhengliang() != null) {
					qiangduzhis[i] = DataProcess.DataCarry(cequQdz + goujian.getXiuzhengliang(), 1);
					goujian.getCeiquObjects().get(i).setBiduixiuzhengzhi(goujian.getXiuzhengliang());
					fcuNeedXiuzheng = true;
				} else if (goujian.getXizhengByxiuzhengxishu() && goujian.getXiuzhengxishu() != null) {
					qiangduzhis[i] = (DataProcess.DataCarry(cequQdz * goujian.getXiuzhengxishu(), 1));
					goujian.getCeiquObjects().get(i).setBiduixiuzhengzhi(goujian.getXiuzhengxishu());
					fcuNeedXiuzheng = true;
				} else if (goujian.getXiuzhengBylingqi() && goujian.getLingqixiuzhengliang() != null) {
					qiangduzhis[i] = (DataProcess.DataCarry(cequQdz * goujian.getLingqixiuzhengliang(), 1));	// 强度值的进位
					goujian.getCeiquObjects().get(i).setBiduixiuzhengzhi(goujian.getLingqixiuzhengliang());
					fcuNeedXiuzheng = true;
				} else {
					qiangduzhis[i] = cequQdz;
					fcuNeedXiuzheng = true;
				}
			} else {
				qiangduzhis[i] = cequQdz;
			}
			// The zone's strength is replaced by the corrected value, so biduixiuzhenghou formats
			// the corrected figure.
			goujian.getCeiquObjects().get(i).setQiangduzhi(qiangduzhis[i]);
			goujian.getCeiquObjects().get(i).setBiduixiuzhenghou(									// 计算修正后的值
					DataProcess.formatQiangduzhi(quxian, goujian, goujian.getCeiquObjects().get(i), goujian
							.getCeiquObjects().get(i).getQiangduzhi()));
		}
		
		/**
		 * 判断是否应该截断并输出文字
		 */
		
		double maxFcu = quxian.getFcuUP();
		// For the 0591 codes under correction, checkFcu gets Double.MAX_VALUE as the upper limit
		// instead of the curve's getFcuUP.
		if(hunanXZQ && fcuNeedXiuzheng) {
			maxFcu = Double.MAX_VALUE ;
		}
		
		
		// checkFcu receives a copy, so whatever it does to its array leaves qiangduzhis unchanged.
		String qiangdujielun = DataProcess.checkFcu(goujian, qiangduzhis.clone(),								// 验收
				quxian.getFcuDown(), maxFcu);
		
		// When a 0591 code had an out-of-range zone under correction, the estimate becomes the
		// minimum, the standard deviation and mean become '/', and the conclusion drops '=' for a
		// bounded minimum: a minimum of '>60' gives '推定值>60(MPa),按最小值推定'.
		if(hunanXZQ&&fcuNeedXiuzheng&&(needXiuzheng)) {
			goujian.setTuidingzhi(goujian.getZuixiaozhi());
			goujian.setBiaozhuncha("/");
			goujian.setPingjunzhi("/");
			String tuidingzhi = goujian.getZuixiaozhi();
			qiangdujielun = "推定值"+(goujian.getZuixiaozhi().contains(">")||goujian.getZuixiaozhi().contains("<")?"":"=")+tuidingzhi+"(MPa),按最小值推定";
		}
		
		
		// 设置强度结论和修正前的推定值
		goujian.setQiangdujielun(qiangdujielun);
		goujian.setTuidingzhiBDXZQ(goujian.getTuidingzhi());
		// The correction the zones took is reverted: the offset is subtracted, or the coefficient
		// divided out. For example, 30.5 - 1.2 gives 29.3, and 31.4 / 1.1 gives 28.5.
		boolean byOffset = goujian.getXiuzhengByXiuzhengliang() && goujian.getXiuzhengliang() != null;
		// Only offset and coefficient corrections are reverted; with a lingqi correction
		// tuidingzhiBDXZQ keeps the corrected estimate. isNotBlank does not trim, so a
		// whitespace-only estimate reaches parseDouble and ends in the catch.
		if (StringUtil.isNotBlank(goujian.getTuidingzhiBDXZQ()) && goujian.isXiuzheng()
				&& (byOffset || goujian.getXizhengByxiuzhengxishu() && goujian.getXiuzhengxishu() != null)) {
			// 带有>或<符号的推定值不做还原
			if (!goujian.getTuidingzhiBDXZQ().contains(">") && !goujian.getTuidingzhiBDXZQ().contains("<")) {
				try {
					double tuidingzhi = Double.parseDouble(goujian.getTuidingzhiBDXZQ());
					goujian.setTuidingzhiBDXZQ(
							DataProcess.DataCarryAsString(
									byOffset ? tuidingzhi - goujian.getXiuzhengliang() : tuidingzhi / goujian.getXiuzhengxishu(), 1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// A bounded or '/' estimate cannot be divided, so dadaosheji is cleared.
		if (goujian.getTuidingzhi().contains("<") || goujian.getTuidingzhi().contains(">")
				|| "/".equals(goujian.getTuidingzhi())) {
			goujian.setDadaosheji(null);
		}else {
			double tuidingzhi = Double.parseDouble(goujian.getTuidingzhi());
			if (goujian.getTongshejidengji() != null) {
				// The grade number follows a 'C', 'M' or 'MU' prefix; e.g. estimate 24.0 with
				// grade C30 gives 24.0 / 30 * 100 = 80.0%, and MU10 divides by 10. A grade with
				// any other prefix leaves dadaosheji as it was.
				if (goujian.getTongshejidengji().startsWith("C") || (goujian.getTongshejidengji().startsWith("M"))) {
					double denominator = Double
							.parseDouble(goujian.getTongshejidengji().startsWith("MU")
									? goujian.getTongshejidengji().substring(2)
									: goujian.getTongshejidengji().substring(1));
					double daosheng = tuidingzhi / denominator;
					daosheng *= 100;
					String daoshengzhi = StringUtil.format1(daosheng) + "%";
					goujian.setDadaosheji(daoshengzhi);
				}
			}
		}
	}

	/**
	 * Loads the scope record with id gjlxIndex + 1, which must exist. Each point passes when hd
	 * lies within sjhd + subValue to sjhd + superValue inclusive; failures are counted separately
	 * as above or below.
	 */
	public static void goujian(LbyGoujianObject goujian) {
		LbyScopeObject scope = LbyScopeDbManager.getManager().getEntityById(goujian.getGjlxIndex() + 1);
		int hggs = 0, lggs = 0, shggs = 0;
		goujian.setPjhd(0);

		if (goujian.getCd() != null && goujian.getCd().size() > 0) {
			int cds = goujian.getCd().size();
			// Minimum and maximum start from the first point, so they are always actual readings.
			int maxHd = goujian.getCd().get(0).getHd();
			int minHd = goujian.getCd().get(0).getHd();

			int totalHd = 0;

			LbyCeDianObject cd = null;

			int supHd = 0;
			int subHd = 0;

			for (int k = 0; k < cds; k++) {
				cd = goujian.getCd().get(k);
				int hd = cd.getHd();
				supHd = goujian.getSjhd() + scope.getSuperValue();
				subHd = goujian.getSjhd() + scope.getSubValue();
				totalHd += hd;

				cd.setHg(false);
				boolean hg = true;
				if (hd > supHd) {
					shggs++;
					hg = false;
				} else if (hd < subHd) {
					lggs++;
					hg = false;
				} else {
					hggs++;
				}

				// 设置偏差
				cd.setPc(hd - goujian.getSjhd());
				// xdpc is the deviation as a percentage of sjhd to two places, e.g. hd 105 on sjhd
				// 100 gives pc 5 and xdpc 5.0. An sjhd of 0 yields an infinite or NaN ratio, which
				// formatDouble turns into 0.
				cd.setXdpc(StringUtil.formatDouble(((double) (cd.getPc() * 100)) / goujian.getSjhd(), 2));
				cd.setHg(hg);
				if (hd < minHd) {
					minHd = hd;
				}
				if (hd > maxHd) {
					maxHd = hd;
				}
			}
			goujian.setZxhd(minHd);
			goujian.setZdhd(maxHd);
			goujian.setPjhd(totalHd / goujian.getCds());
			// Overwrites the integer-division mean with the half-even rounded one, e.g. 301 over 2
			// points gives 150.5, which rounds to 150. Both divide by getCds().
			goujian.setPjhd(DataCarryAsInt((double) totalHd / goujian.getCds()));
		}
		// 自动进行合格率进位
		if (goujian.getCds() != 0) {
			// Each rate is floored by integer division, so the three may sum below 100; the
			// shortfall goes to the pass rate only when it is strictly the largest. E.g. 2 passed
			// and 1 too high of 3 give 66 + 1 = 67%, while one of each gives 33% with the
			// remainder dropped.
			int shggl = shggs * 100 / (goujian.getCds());
			int hggl = hggs * 100 / (goujian.getCds());
			int lggl = lggs * 100 / (goujian.getCds());
			int remainder = 100 - shggl - lggl - hggl;

			// 合格率最大时才把余数加到合格率上
			if (remainder != 0 && hggl > shggl && hggl > lggl) {
				hggl += remainder;
			}
			goujian.setHgl(hggl + "%");
		}
	}

	/**
	 * Treats the x and y point lists alike and returns without changes if the x list is empty. For
	 * JCFS_GC2 or JCFS_GC3, hd is the rounded mean of the non-zero readings; for JCFS_GC6 it is
	 * the mean of three pair means. The deviation from the design value is then checked against
	 * the member type's tolerance.
	 */
	public static void goujian(GjyGoujianObject goujian) {
		if (goujian.getXcequs() == null || goujian.getXcequs().isEmpty()) {
			return;
		}

		int xc = 0;
		if (goujian.getXcequs() != null) {
			for (int j = 0; j < goujian.getXcequs().size(); j++) {
				GjyCeDianObject cd = goujian.getXcequs().get(j);
				if (goujian.getSmlx() == GjyGoujianObject.JCFS_GC2
						|| goujian.getSmlx() == GjyGoujianObject.JCFS_GC3) {
					int[] values = cd.getValue();
					int sum = 0;
					if (values != null) {
						int validCount = 0;
						double r = 0.0;
						for (int i = 0; i < values.length; i++) {
							if (values[i] != 0) {
								r += values[i];
								validCount++;
							}
						}
						// Zero readings count as absent, e.g. 30, 0, 31 give 30.5, which rounds
						// half to even to 30; a null array leaves hd 0.
						sum = validCount == 0 ? 0 : DataCarryAsInt(r / validCount);
					}
					cd.setHd(sum);
				}

				if (goujian.getSmlx() == GjyGoujianObject.JCFS_GC6 && cd.getValue() != null) {
					int[] values = cd.getValue();
					// Needs at least six readings; e.g. 20, 22, 0, 24, 21, 23 give pair means 21,
					// 24 and 22, and hd 22.
					cd.setHd(ave(ave(values[0], values[1]), ave(values[2], values[3]), ave(values[4], values[5])));
				}

				int pc = cd.getHd() - goujian.getXsjhd();
				
				int down = 0;
				int up = 0;
				
				// GJLX_LIANG allows -7 to +10 and GJLX_BAN -5 to +8; any other type keeps both
				// limits at 0, so only an exact match passes.
				if(goujian.getGjlx() == GjyGoujianObject.GJLX_LIANG) {
					down = -7;
					up = 10;
				}else if(goujian.getGjlx() == GjyGoujianObject.GJLX_BAN) {
					down = -5;
					up = 8;
				}
				
				// A passing point gets pc 0, and a failing one stores only the excess beyond the
				// limit, e.g. a deviation of -9 under a -7 limit gives -2.
				if (pc >= down && pc <= up) {
					cd.setHg(true);
					xc++;
					cd.setPc(0);
				} else if (pc < down) {
					cd.setPc(pc - down);
					cd.setHg(false);
				} else if (pc > up) {
					cd.setPc(pc - up);
					cd.setHg(false);
				}
			}
			// Percentage of passing points over the list size, rounded to two places by
			// DoubleUtil.div.
			goujian.setXhgl(DoubleUtil.div(100.0 * xc, (double) goujian.getXcequs().size(), 2)); // 设置合格率
			goujian.setXhgs(xc);
		}

		int yc = 0;
		if (goujian.getYcequs() != null) {
			for (int j = 0; j < goujian.getYcequs().size(); j++) {
				GjyCeDianObject cd = goujian.getYcequs().get(j);
				if (goujian.getSmlx() == GjyGoujianObject.JCFS_GC2 || goujian.getSmlx() == GjyGoujianObject.JCFS_GC3) {
					int[] values = cd.getValue();
					int sum = 0;
					if (values != null) {
						int validCount = 0;
						double r = 0.0;
						for (int i = 0; i < values.length; i++) {
							if (values[i] != 0) {
								r += values[i];
								validCount++;
							}
						}
						sum = validCount == 0 ? 0 : DataCarryAsInt(r / validCount);
					}
					cd.setHd(sum);
				}

				if (goujian.getSmlx() == GjyGoujianObject.JCFS_GC6 && cd.getValue() != null) {
					int[] values = cd.getValue();
					cd.setHd(ave(ave(values[0], values[1]), ave(values[2], values[3]), ave(values[4], values[5])));
				}

				int pc = cd.getHd() - goujian.getYsjhd();
				
				int down = 0;
				int up = 0;
				
				if(goujian.getGjlx() == GjyGoujianObject.GJLX_LIANG) {
					down = -7;
					up = 10;
				}else if(goujian.getGjlx() == GjyGoujianObject.GJLX_BAN) {
					down = -5;
					up = 8;
				}
				
				if (pc >= down && pc <= up) {
					cd.setHg(true);
					yc++;
					cd.setPc(0);
				} else if (pc < down) {
					cd.setPc(pc - down);
					cd.setHg(false);
				} else if (pc > up) {
					cd.setPc(pc - up);
					cd.setHg(false);
				}
			}
			goujian.setYhgl(DoubleUtil.div(100.0 * yc, (double) goujian.getYcequs().size(), 2)); // 设置合格率
			goujian.setYhgs(yc);
		}
		// The overall rate divides by the stored counts getYcds() + getXcds(); yc stays 0 when the
		// y list is null.
		goujian.setZhgl(DoubleUtil.div(100.0 * (yc + xc),
				(double) (goujian.getYcds() + goujian.getXcds()), 2)); // 设置合格率
	}

	/**
	 * Returns the mean of the non-zero arguments rounded half to even; no arguments or all zeros
	 * give 0. E.g. ave(3, 0, 4) averages 3 and 4 to 3.5, which rounds to 4.
	 */
	public static int ave(int... datas) {
		if (datas == null || datas.length == 0)
			return 0;
		double total = 0;
		int validCount = 0;
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] != 0) {
				total += datas[i];
				validCount++;
			}
		}
		return validCount == 0 ? 0 : DataCarryAsInt(total / validCount);
	}

	// 四舍六入五成双，取整
	public static int DataCarryAsInt(double d) {
		// Reads digits from the decimal text: the units digit, the first decimal a and the second
		// decimal b. An a above 5, or an a of 5 with non-zero b, rounds up, and a bare 5 rounds up
		// only from an odd units digit. E.g. 2.5 gives 2, 3.5 gives 4 and 2.56 gives 3.
		String dataStr = String.valueOf(d);
		int n = (int) d;
		int pointIndex = dataStr.indexOf(".");
		int sgn = Integer.parseInt(dataStr.substring(pointIndex - 1, pointIndex));
		int a = Integer.parseInt(dataStr.substring(pointIndex + 1, pointIndex + 2));
		int b = 0;
		if (dataStr.length() > pointIndex + 2) {
			b = Integer.parseInt(dataStr.substring(pointIndex + 2, pointIndex + 3));
		}
		if (a >= 5) {
			if (a > 5) {
				n++;
			} else if (b != 0) {
				n++;
			} else if (b == 0 && sgn % 2 != 0) {
				n++;
			}
		}
		return n;
	}
}
