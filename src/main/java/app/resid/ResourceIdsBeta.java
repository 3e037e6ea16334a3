/*
 * Declares named int constants, each public static final with a literal hex initializer, which
 * makes them compile-time constants that Java copies into every class reading them. A changed
 * value here therefore reaches such a class only once that class is recompiled too. Every value
 * shares the upper half 0x7f07, and all values are pairwise distinct, so any of them could serve
 * together as case labels of one switch without a clash. The names fall into alphabetical upper
 * and lower groups whose numeric ranges interleave, so declaration order and value order differ.
 * No method or instance state exists; the class only supplies these values.
 */
package app.resid;

public final class ResourceIdsBeta {

  /**
   * resUpperA to resUpperH take 0x7f0700cd to 0x7f0700d4, eight values with a step of one.
   * resUpperA is one above resLowerZ (0x7f0700cc), so the two groups form one unbroken numeric
   * run.
   */
  public static final int resUpperA = 0x7f0700cd;
  public static final int resUpperB = 0x7f0700ce;
  public static final int resUpperC = 0x7f0700cf;
  public static final int resUpperD = 0x7f0700d0;
  public static final int resUpperE = 0x7f0700d1;
  public static final int resUpperF = 0x7f0700d2;
  public static final int resUpperG = 0x7f0700d3;
  public static final int resUpperH = 0x7f0700d4;
  /**
   * A gap opens here: resUpperH is 0x7f0700d4 and resUpperI is 0x7f0700e8, 0x14 (20) higher, so no
   * constant in this class holds 0x7f0700d5 to 0x7f0700e7. From resUpperI on the step is one
   * again, ending at 0x7f0700f9 for resUpperZ.
   */
  public static final int resUpperI = 0x7f0700e8;
  public static final int resUpperJ = 0x7f0700e9;
  public static final int resUpperK = 0x7f0700ea;
  public static final int resUpperL = 0x7f0700eb;
  public static final int resUpperM = 0x7f0700ec;
  public static final int resUpperN = 0x7f0700ed;
  public static final int resUpperO = 0x7f0700ee;
  public static final int resUpperP = 0x7f0700ef;
  public static final int resUpperQ = 0x7f0700f0;
  public static final int resUpperR = 0x7f0700f1;
  public static final int resUpperS = 0x7f0700f2;
  public static final int resUpperT = 0x7f0700f3;
  public static final int resUpperU = 0x7f0700f4;
  public static final int resUpperV = 0x7f0700f5;
  public static final int resUpperW = 0x7f0700f6;
  public static final int resUpperX = 0x7f0700f7;
  public static final int resUpperY = 0x7f0700f8;
  public static final int resUpperZ = 0x7f0700f9;

  /**
   * The suffix-0 upper names span 0x7f070114 to 0x7f07012d, 26 values with no gap. resUpperA0
   * starts right after resLowerZ0 at 0x7f070113.
   */
  public static final int resUpperA0 = 0x7f070114;
  public static final int resUpperB0 = 0x7f070115;
  public static final int resUpperC0 = 0x7f070116;
  public static final int resUpperD0 = 0x7f070117;
  public static final int resUpperE0 = 0x7f070118;
  public static final int resUpperF0 = 0x7f070119;
  public static final int resUpperG0 = 0x7f07011a;
  public static final int resUpperH0 = 0x7f07011b;
  public static final int resUpperI0 = 0x7f07011c;
  public static final int resUpperJ0 = 0x7f07011d;
  public static final int resUpperK0 = 0x7f07011e;
  public static final int resUpperL0 = 0x7f07011f;
  public static final int resUpperM0 = 0x7f070120;
  public static final int resUpperN0 = 0x7f070121;
  public static final int resUpperO0 = 0x7f070122;
  public static final int resUpperP0 = 0x7f070123;
  public static final int resUpperQ0 = 0x7f070124;
  public static final int resUpperR0 = 0x7f070125;
  public static final int resUpperS0 = 0x7f070126;
  public static final int resUpperT0 = 0x7f070127;
  public static final int resUpperU0 = 0x7f070128;
  public static final int resUpperV0 = 0x7f070129;
  public static final int resUpperW0 = 0x7f07012a;
  public static final int resUpperX0 = 0x7f07012b;
  public static final int resUpperY0 = 0x7f07012c;
  public static final int resUpperZ0 = 0x7f07012d;

  /**
   * Only four suffix-1 upper names exist, A1 to D1, at 0x7f0701db to 0x7f0701de. They are the
   * largest values in the class and lie well above resLowerZ1 (0x7f070147).
   */
  public static final int resUpperA1 = 0x7f0701db;
  public static final int resUpperB1 = 0x7f0701dc;
  public static final int resUpperC1 = 0x7f0701dd;
  public static final int resUpperD1 = 0x7f0701de;

  /**
   * The lower groups are declared after the upper ones yet hold the smallest values. resLowerA at
   * 0x7f0700a1 is the minimum of the class, and A to O climb by one to 0x7f0700af.
   */
  public static final int resLowerA = 0x7f0700a1;
  public static final int resLowerB = 0x7f0700a2;
  public static final int resLowerC = 0x7f0700a3;
  public static final int resLowerD = 0x7f0700a4;
  public static final int resLowerE = 0x7f0700a5;
  public static final int resLowerF = 0x7f0700a6;
  public static final int resLowerG = 0x7f0700a7;
  public static final int resLowerH = 0x7f0700a8;
  public static final int resLowerI = 0x7f0700a9;
  public static final int resLowerJ = 0x7f0700aa;
  public static final int resLowerK = 0x7f0700ab;
  public static final int resLowerL = 0x7f0700ac;
  public static final int resLowerM = 0x7f0700ad;
  public static final int resLowerN = 0x7f0700ae;
  public static final int resLowerO = 0x7f0700af;
  /**
   * resLowerO is 0x7f0700af and resLowerP is 0x7f0700c2, a jump of 0x13 (19). P to Z then run to
   * 0x7f0700cc, one below resUpperA.
   */
  public static final int resLowerP = 0x7f0700c2;
  public static final int resLowerQ = 0x7f0700c3;
  public static final int resLowerR = 0x7f0700c4;
  public static final int resLowerS = 0x7f0700c5;
  public static final int resLowerT = 0x7f0700c6;
  public static final int resLowerU = 0x7f0700c7;
  public static final int resLowerV = 0x7f0700c8;
  public static final int resLowerW = 0x7f0700c9;
  public static final int resLowerX = 0x7f0700ca;
  public static final int resLowerY = 0x7f0700cb;
  public static final int resLowerZ = 0x7f0700cc;

  /**
   * resLowerA0 at 0x7f0700fa follows resUpperZ (0x7f0700f9) directly. The 26 names then climb by
   * one to 0x7f070113.
   */
  public static final int resLowerA0 = 0x7f0700fa;
  public static final int resLowerB0 = 0x7f0700fb;
  public static final int resLowerC0 = 0x7f0700fc;
  public static final int resLowerD0 = 0x7f0700fd;
  public static final int resLowerE0 = 0x7f0700fe;
  public static final int resLowerF0 = 0x7f0700ff;
  public static final int resLowerG0 = 0x7f070100;
  public static final int resLowerH0 = 0x7f070101;
  public static final int resLowerI0 = 0x7f070102;
  public static final int resLowerJ0 = 0x7f070103;
  public static final int resLowerK0 = 0x7f070104;
  public static final int resLowerL0 = 0x7f070105;
  public static final int resLowerM0 = 0x7f070106;
  public static final int resLowerN0 = 0x7f070107;
  public static final int resLowerO0 = 0x7f070108;
  public static final int resLowerP0 = 0x7f070109;
  public static final int resLowerQ0 = 0x7f07010a;
  public static final int resLowerR0 = 0x7f07010b;
  public static final int resLowerS0 = 0x7f07010c;
  public static final int resLowerT0 = 0x7f07010d;
  public static final int resLowerU0 = 0x7f07010e;
  public static final int resLowerV0 = 0x7f07010f;
  public static final int resLowerW0 = 0x7f070110;
  public static final int resLowerX0 = 0x7f070111;
  public static final int resLowerY0 = 0x7f070112;
  public static final int resLowerZ0 = 0x7f070113;

  /**
   * The suffix-1 lower names continue from resUpperZ0 (0x7f07012d): resLowerA1 is 0x7f07012e and
   * resLowerZ1 is 0x7f070147, since 0x12e plus 25 gives 0x147.
   */
  public static final int resLowerA1 = 0x7f07012e;
  public static final int resLowerB1 = 0x7f07012f;
  public static final int resLowerC1 = 0x7f070130;
  public static final int resLowerD1 = 0x7f070131;
  public static final int resLowerE1 = 0x7f070132;
  public static final int resLowerF1 = 0x7f070133;
  public static final int resLowerG1 = 0x7f070134;
  public static final int resLowerH1 = 0x7f070135;
  public static final int resLowerI1 = 0x7f070136;
  public static final int resLowerJ1 = 0x7f070137;
  public static final int resLowerK1 = 0x7f070138;
  public static final int resLowerL1 = 0x7f070139;
  public static final int resLowerM1 = 0x7f07013a;
  public static final int resLowerN1 = 0x7f07013b;
  public static final int resLowerO1 = 0x7f07013c;
  public static final int resLowerP1 = 0x7f07013d;
  public static final int resLowerQ1 = 0x7f07013e;
  public static final int resLowerR1 = 0x7f07013f;
  public static final int resLowerS1 = 0x7f070140;
  public static final int resLowerT1 = 0x7f070141;
  public static final int resLowerU1 = 0x7f070142;
  public static final int resLowerV1 = 0x7f070143;
  public static final int resLowerW1 = 0x7f070144;
  public static final int resLowerX1 = 0x7f070145;
  public static final int resLowerY1 = 0x7f070146;
  public static final int resLowerZ1 = 0x7f070147;
}
