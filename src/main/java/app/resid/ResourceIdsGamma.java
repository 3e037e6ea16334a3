/*
 * Declares named int constants that are compile-time constants, so Java inlines them into each
 * class that reads them, and an edit here reaches such a class only when it is recompiled. All
 * values share the upper half 0x7f08 and are pairwise distinct. The names form alphabetical upper
 * and lower groups whose numeric ranges interleave. Several groups also break into separate runs,
 * leaving values between them that no name holds. The class has no methods or state.
 */
package app.resid;

public final class ResourceIdsGamma {

  /**
   * resUpperA to resUpperZ are 26 unbroken values, 0x7f0800d6 to 0x7f0800ef. resUpperA sits one
   * above resLowerZ (0x7f0800d5).
   */
  public static final int resUpperA = 0x7f0800d6;
  public static final int resUpperB = 0x7f0800d7;
  public static final int resUpperC = 0x7f0800d8;
  public static final int resUpperD = 0x7f0800d9;
  public static final int resUpperE = 0x7f0800da;
  public static final int resUpperF = 0x7f0800db;
  public static final int resUpperG = 0x7f0800dc;
  public static final int resUpperH = 0x7f0800dd;
  public static final int resUpperI = 0x7f0800de;
  public static final int resUpperJ = 0x7f0800df;
  public static final int resUpperK = 0x7f0800e0;
  public static final int resUpperL = 0x7f0800e1;
  public static final int resUpperM = 0x7f0800e2;
  public static final int resUpperN = 0x7f0800e3;
  public static final int resUpperO = 0x7f0800e4;
  public static final int resUpperP = 0x7f0800e5;
  public static final int resUpperQ = 0x7f0800e6;
  public static final int resUpperR = 0x7f0800e7;
  public static final int resUpperS = 0x7f0800e8;
  public static final int resUpperT = 0x7f0800e9;
  public static final int resUpperU = 0x7f0800ea;
  public static final int resUpperV = 0x7f0800eb;
  public static final int resUpperW = 0x7f0800ec;
  public static final int resUpperX = 0x7f0800ed;
  public static final int resUpperY = 0x7f0800ee;
  public static final int resUpperZ = 0x7f0800ef;

  /**
   * The suffix-0 upper names split into three runs: A0 to E0 at 0x7f08011c to 0x7f080120, F0 to U0
   * at 0x7f080134 to 0x7f080143, and V0 to Z0 at 0x7f080153 to 0x7f080157. resUpperA0 lies one
   * above resLowerZ0 (0x7f08011b).
   */
  public static final int resUpperA0 = 0x7f08011c;
  public static final int resUpperB0 = 0x7f08011d;
  public static final int resUpperC0 = 0x7f08011e;
  public static final int resUpperD0 = 0x7f08011f;
  public static final int resUpperE0 = 0x7f080120;
  /**
   * resUpperE0 is 0x7f080120 and resUpperF0 is 0x7f080134, 0x14 (20) higher. The values between
   * them belong to no name in this class.
   */
  public static final int resUpperF0 = 0x7f080134;
  public static final int resUpperG0 = 0x7f080135;
  public static final int resUpperH0 = 0x7f080136;
  public static final int resUpperI0 = 0x7f080137;
  public static final int resUpperJ0 = 0x7f080138;
  public static final int resUpperK0 = 0x7f080139;
  public static final int resUpperL0 = 0x7f08013a;
  public static final int resUpperM0 = 0x7f08013b;
  public static final int resUpperN0 = 0x7f08013c;
  public static final int resUpperO0 = 0x7f08013d;
  public static final int resUpperP0 = 0x7f08013e;
  public static final int resUpperQ0 = 0x7f08013f;
  public static final int resUpperR0 = 0x7f080140;
  public static final int resUpperS0 = 0x7f080141;
  public static final int resUpperT0 = 0x7f080142;
  public static final int resUpperU0 = 0x7f080143;
  /**
   * From resUpperU0 at 0x7f080143 to resUpperV0 at 0x7f080153 the step is 0x10 (16).
   */
  public static final int resUpperV0 = 0x7f080153;
  public static final int resUpperW0 = 0x7f080154;
  public static final int resUpperX0 = 0x7f080155;
  public static final int resUpperY0 = 0x7f080156;
  public static final int resUpperZ0 = 0x7f080157;

  /**
   * resLowerA at 0x7f080093 is the smallest value in the class and stands apart from its group.
   * resLowerB is 0x7f0800bd, 0x2a (42) higher, and B to Z then climb by one to 0x7f0800d5.
   */
  public static final int resLowerA = 0x7f080093;
  public static final int resLowerB = 0x7f0800bd;
  public static final int resLowerC = 0x7f0800be;
  public static final int resLowerD = 0x7f0800bf;
  public static final int resLowerE = 0x7f0800c0;
  public static final int resLowerF = 0x7f0800c1;
  public static final int resLowerG = 0x7f0800c2;
  public static final int resLowerH = 0x7f0800c3;
  public static final int resLowerI = 0x7f0800c4;
  public static final int resLowerJ = 0x7f0800c5;
  public static final int resLowerK = 0x7f0800c6;
  public static final int resLowerL = 0x7f0800c7;
  public static final int resLowerM = 0x7f0800c8;
  public static final int resLowerN = 0x7f0800c9;
  public static final int resLowerO = 0x7f0800ca;
  public static final int resLowerP = 0x7f0800cb;
  public static final int resLowerQ = 0x7f0800cc;
  public static final int resLowerR = 0x7f0800cd;
  public static final int resLowerS = 0x7f0800ce;
  public static final int resLowerT = 0x7f0800cf;
  public static final int resLowerU = 0x7f0800d0;
  public static final int resLowerV = 0x7f0800d1;
  public static final int resLowerW = 0x7f0800d2;
  public static final int resLowerX = 0x7f0800d3;
  public static final int resLowerY = 0x7f0800d4;
  public static final int resLowerZ = 0x7f0800d5;

  /**
   * resLowerA0 at 0x7f0800f0 follows resUpperZ (0x7f0800ef) directly. A0 to Q0 climb by one to
   * 0x7f080100.
   */
  public static final int resLowerA0 = 0x7f0800f0;
  public static final int resLowerB0 = 0x7f0800f1;
  public static final int resLowerC0 = 0x7f0800f2;
  public static final int resLowerD0 = 0x7f0800f3;
  public static final int resLowerE0 = 0x7f0800f4;
  public static final int resLowerF0 = 0x7f0800f5;
  public static final int resLowerG0 = 0x7f0800f6;
  public static final int resLowerH0 = 0x7f0800f7;
  public static final int resLowerI0 = 0x7f0800f8;
  public static final int resLowerJ0 = 0x7f0800f9;
  public static final int resLowerK0 = 0x7f0800fa;
  public static final int resLowerL0 = 0x7f0800fb;
  public static final int resLowerM0 = 0x7f0800fc;
  public static final int resLowerN0 = 0x7f0800fd;
  public static final int resLowerO0 = 0x7f0800fe;
  public static final int resLowerP0 = 0x7f0800ff;
  public static final int resLowerQ0 = 0x7f080100;
  /**
   * 0x7f080101 is skipped, so resLowerR0 is 0x7f080102. After resLowerU0 at 0x7f080105, the next
   * name, resLowerV0, is 0x7f080108, skipping two values.
   */
  public static final int resLowerR0 = 0x7f080102;
  public static final int resLowerS0 = 0x7f080103;
  public static final int resLowerT0 = 0x7f080104;
  public static final int resLowerU0 = 0x7f080105;
  public static final int resLowerV0 = 0x7f080108;
  /**
   * resLowerW0 is 0x10 (16) above resLowerV0. W0 to Z0 run 0x7f080118 to 0x7f08011b, just below
   * resUpperA0.
   */
  public static final int resLowerW0 = 0x7f080118;
  public static final int resLowerX0 = 0x7f080119;
  public static final int resLowerY0 = 0x7f08011a;
  public static final int resLowerZ0 = 0x7f08011b;

  /**
   * resLowerA1 at 0x7f080158 comes right after resUpperZ0 (0x7f080157), and A1 to K1 step by one
   * to 0x7f080162.
   */
  public static final int resLowerA1 = 0x7f080158;
  public static final int resLowerB1 = 0x7f080159;
  public static final int resLowerC1 = 0x7f08015a;
  public static final int resLowerD1 = 0x7f08015b;
  public static final int resLowerE1 = 0x7f08015c;
  public static final int resLowerF1 = 0x7f08015d;
  public static final int resLowerG1 = 0x7f08015e;
  public static final int resLowerH1 = 0x7f08015f;
  public static final int resLowerI1 = 0x7f080160;
  public static final int resLowerJ1 = 0x7f080161;
  public static final int resLowerK1 = 0x7f080162;
  /**
   * The last two names leave that run. resLowerL1 is 0x7f080191, 0x2f above resLowerK1, and
   * resLowerM1 is 0x7f0801b6, 0x25 above resLowerL1 and the largest value in the class.
   */
  public static final int resLowerL1 = 0x7f080191;
  public static final int resLowerM1 = 0x7f0801b6;
}
