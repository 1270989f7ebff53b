/*
 * Holds only compile-time data: int arrays of attribute ids and int constants whose values are
 * positions inside such arrays, with no methods and no state that changes. An index constant is
 * meaningful only together with the array it is read against, so inserting, removing or reordering
 * an array entry shifts every later position and can make an existing index select a different id.
 * The int fields are constant variables, so the Java compiler copies their values into each class
 * that reads them, and a changed value takes effect there only once that class is recompiled; the
 * arrays are read at run time instead.
 */
package app.resources.ids;

/** Attribute id arrays and the indices of attributes within them. */
public final class AttrIds {

  /**
   * Many index constants share a value (attrA0, attrC, attrD0 and attrE1 are all 1), so equal
   * numbers say nothing about the ids they select; each value counts from 0 within whichever array
   * it is applied to.
   */
  public static final int attrA0 = 1;

  public static final int attrA1 = 8;

  public static final int attrA2 = 14;

  public static final int attrA3 = 6;

  /**
   * The largest index value in the class is 66 (attrW4); any value of 42 or more is a valid
   * position only in attrJ3, the one array here with more than 42 entries, covering positions 0 to
   * 66.
   */
  public static final int attrA4 = 42;

  /**
   * attrB through attrZ take the consecutive values 0 to 24 in letter order, so these twenty-five
   * constants are pairwise distinct.
   */
  public static final int attrB = 0;

  public static final int attrB1 = 9;

  public static final int attrB2 = 15;

  public static final int attrB3 = 7;

  public static final int attrB4 = 43;

  public static final int attrC = 1;

  public static final int attrC0 = 0;

  public static final int attrC2 = 16;

  public static final int attrC3 = 8;

  public static final int attrC4 = 44;

  public static final int attrD = 2;

  public static final int attrD0 = 1;

  public static final int attrD1 = 0;

  public static final int attrD2 = 17;

  public static final int attrD3 = 9;

  public static final int attrD4 = 45;

  public static final int attrE = 3;

  public static final int attrE0 = 2;

  public static final int attrE1 = 1;

  public static final int attrE2 = 18;

  public static final int attrE3 = 10;

  public static final int attrE4 = 46;

  public static final int attrF = 4;

  public static final int attrF1 = 2;

  public static final int attrF2 = 19;

  public static final int attrF3 = 12;

  public static final int attrF4 = 47;

  public static final int attrG = 5;

  public static final int attrG0 = 0;

  public static final int attrG1 = 3;

  public static final int attrG2 = 20;

  public static final int attrG3 = 14;

  public static final int attrG4 = 48;

  public static final int attrH = 6;

  public static final int attrH0 = 1;

  public static final int attrH1 = 4;

  public static final int attrH2 = 21;

  public static final int attrH4 = 49;

  public static final int attrI = 7;

  public static final int attrI1 = 5;

  public static final int attrI2 = 22;

  public static final int attrI3 = 0;

  public static final int attrI4 = 50;

  public static final int attrJ = 8;

  public static final int attrJ0 = 0;

  public static final int attrJ1 = 6;

  public static final int attrJ2 = 23;

  public static final int attrJ4 = 51;

  public static final int attrK = 9;

  public static final int attrK1 = 7;

  public static final int attrK2 = 24;

  public static final int attrK3 = 0;

  public static final int attrK4 = 52;

  public static final int attrL = 10;

  public static final int attrL0 = 0;

  public static final int attrL1 = 8;

  public static final int attrL2 = 25;

  public static final int attrL3 = 1;

  public static final int attrL4 = 53;

  public static final int attrM = 11;

  public static final int attrM0 = 1;

  public static final int attrM1 = 9;

  public static final int attrM2 = 26;

  public static final int attrM3 = 2;

  public static final int attrM4 = 54;

  public static final int attrN = 12;

  public static final int attrN2 = 27;

  public static final int attrN3 = 3;

  public static final int attrN4 = 55;

  public static final int attrO = 13;

  public static final int attrO0 = 0;

  public static final int attrO1 = 0;

  public static final int attrO2 = 30;

  public static final int attrO3 = 4;

  public static final int attrO4 = 56;

  public static final int attrP = 14;

  public static final int attrP0 = 1;

  public static final int attrP1 = 1;

  public static final int attrP2 = 31;

  public static final int attrP3 = 5;

  public static final int attrP4 = 59;

  public static final int attrQ = 15;

  public static final int attrQ0 = 2;

  public static final int attrQ1 = 2;

  public static final int attrQ2 = 32;

  public static final int attrQ3 = 6;

  public static final int attrQ4 = 60;

  public static final int attrR = 16;

  public static final int attrR2 = 33;

  public static final int attrR3 = 7;

  public static final int attrR4 = 61;

  public static final int attrS = 17;

  public static final int attrS0 = 0;

  public static final int attrS1 = 0;

  public static final int attrS2 = 34;

  public static final int attrS3 = 8;

  public static final int attrS4 = 62;

  public static final int attrT = 18;

  public static final int attrT0 = 1;

  public static final int attrT1 = 1;

  public static final int attrT3 = 9;

  public static final int attrT4 = 63;

  public static final int attrU = 19;

  public static final int attrU0 = 2;

  public static final int attrU2 = 0;

  public static final int attrU3 = 10;

  public static final int attrU4 = 64;

  public static final int attrV = 20;

  public static final int attrV1 = 0;

  public static final int attrV3 = 11;

  public static final int attrV4 = 65;

  public static final int attrW = 21;

  public static final int attrW0 = 0;

  public static final int attrW1 = 1;

  public static final int attrW2 = 0;

  public static final int attrW3 = 12;

  public static final int attrW4 = 66;

  public static final int attrX = 22;

  public static final int attrX0 = 1;

  public static final int attrX3 = 13;

  public static final int attrY = 23;

  public static final int attrY0 = 2;

  public static final int attrY1 = 0;

  public static final int attrY2 = 0;

  public static final int attrY3 = 14;

  public static final int attrY4 = 0;

  public static final int attrZ = 24;

  public static final int attrZ0 = 3;

  public static final int attrZ1 = 1;

  public static final int attrZ3 = 15;

  public static final int attrZ4 = 1;

  /**
   * attra0 continues after attrZ with 25, and the values rise by one per letter through attrm0 at
   * 37.
   */
  public static final int attra0 = 25;

  public static final int attra1 = 4;

  public static final int attra2 = 2;

  public static final int attra3 = 0;

  /**
   * From attra4 (16), the constants ending in 4 rise by one per letter through attrz4 (41) and
   * carry on with attrA4 (42) up to attrO4 (56).
   */
  public static final int attra4 = 16;

  public static final int attra5 = 2;

  /**
   * attrb to attrd hold 0 to 2 and attrf to attrz hold 0 to 20, repeating the values of attrB
   * onward; only the array an index is used with tells such equal values apart.
   */
  public static final int attrb = 0;

  public static final int attrb0 = 26;

  public static final int attrb1 = 5;

  public static final int attrb3 = 1;

  public static final int attrb4 = 17;

  public static final int attrc = 1;

  public static final int attrc0 = 27;

  public static final int attrc1 = 6;

  public static final int attrc2 = 0;

  public static final int attrc3 = 2;

  public static final int attrc4 = 18;

  public static final int attrd = 2;

  public static final int attrd0 = 28;

  public static final int attrd1 = 7;

  public static final int attrd2 = 1;

  public static final int attrd3 = 3;

  public static final int attrd4 = 19;

  public static final int attre0 = 29;

  public static final int attre1 = 8;

  public static final int attre2 = 2;

  public static final int attre3 = 4;

  public static final int attre4 = 20;

  public static final int attrf = 0;

  public static final int attrf0 = 30;

  public static final int attrf1 = 9;

  public static final int attrf3 = 5;

  public static final int attrf4 = 21;

  public static final int attrg = 1;

  public static final int attrg0 = 31;

  public static final int attrg1 = 10;

  public static final int attrg2 = 0;

  public static final int attrg3 = 6;

  public static final int attrg4 = 22;

  public static final int attrh = 2;

  public static final int attrh0 = 32;

  public static final int attrh1 = 11;

  public static final int attrh2 = 1;

  public static final int attrh3 = 7;

  public static final int attrh4 = 23;

  public static final int attri = 3;

  public static final int attri0 = 33;

  public static final int attri1 = 12;

  public static final int attri2 = 2;

  public static final int attri3 = 8;

  public static final int attri4 = 24;

  public static final int attrj = 4;

  public static final int attrj0 = 34;

  public static final int attrj1 = 13;

  public static final int attrj2 = 3;

  public static final int attrj3 = 9;

  public static final int attrj4 = 25;

  public static final int attrk = 5;

  public static final int attrk0 = 35;

  public static final int attrk1 = 14;

  public static final int attrk2 = 4;

  public static final int attrk4 = 26;

  public static final int attrl = 6;

  public static final int attrl0 = 36;

  public static final int attrl1 = 15;

  public static final int attrl3 = 0;

  public static final int attrl4 = 27;

  public static final int attrm = 7;

  public static final int attrm0 = 37;

  public static final int attrm1 = 16;

  public static final int attrm2 = 0;

  public static final int attrm3 = 1;

  public static final int attrm4 = 28;

  public static final int attrn = 8;

  public static final int attrn0 = 39;

  public static final int attrn1 = 19;

  public static final int attrn2 = 1;

  public static final int attrn3 = 2;

  public static final int attrn4 = 29;

  public static final int attro = 9;

  public static final int attro0 = 40;

  public static final int attro1 = 20;

  public static final int attro2 = 2;

  public static final int attro3 = 3;

  public static final int attro4 = 30;

  public static final int attrp = 10;

  /**
   * attrp0 (41) ends the run of 0-suffixed ints that began at attra0; attrn0 is 39, so no constant
   * in that run holds 38.
   */
  public static final int attrp0 = 41;

  public static final int attrp2 = 3;

  public static final int attrp3 = 4;

  public static final int attrp4 = 31;

  public static final int attrq = 11;

  public static final int attrq1 = 0;

  public static final int attrq2 = 4;

  public static final int attrq3 = 5;

  public static final int attrq4 = 32;

  public static final int attrr = 12;

  public static final int attrr0 = 0;

  public static final int attrr1 = 1;

  public static final int attrr2 = 5;

  public static final int attrr3 = 6;

  public static final int attrr4 = 33;

  public static final int attrs = 13;

  public static final int attrs0 = 1;

  public static final int attrs1 = 2;

  public static final int attrs2 = 6;

  public static final int attrs3 = 7;

  public static final int attrs4 = 34;

  public static final int attrt = 14;

  public static final int attrt0 = 2;

  public static final int attrt2 = 7;

  public static final int attrt4 = 35;

  public static final int attru = 15;

  public static final int attru0 = 3;

  public static final int attru1 = 1;

  public static final int attru2 = 8;

  public static final int attru3 = 0;

  public static final int attru4 = 36;

  public static final int attrv = 16;

  public static final int attrv0 = 4;

  public static final int attrv1 = 2;

  public static final int attrv2 = 9;

  public static final int attrv3 = 1;

  public static final int attrv4 = 37;

  public static final int attrw = 17;

  public static final int attrw0 = 5;

  public static final int attrw1 = 3;

  public static final int attrw2 = 10;

  public static final int attrw3 = 2;

  public static final int attrw4 = 38;

  public static final int attrx = 18;

  public static final int attrx0 = 6;

  public static final int attrx1 = 4;

  public static final int attrx2 = 11;

  public static final int attrx3 = 3;

  public static final int attrx4 = 39;

  public static final int attry = 19;

  public static final int attry1 = 6;

  public static final int attry2 = 12;

  public static final int attry3 = 4;

  public static final int attry4 = 40;

  public static final int attrz = 20;

  public static final int attrz0 = 0;

  public static final int attrz1 = 7;

  public static final int attrz2 = 13;

  public static final int attrz3 = 5;

  public static final int attrz4 = 41;

  /**
   * Three consecutive ids; valid positions are 0 to 2, so any index used with it must be below 3.
   */
  public static final int[] groupAIds = new int[] {
    2130969189,
    2130969190,
    2130969191
  };

  /**
   * 22 entries in ascending numeric order, positions 0 to 21; several ids here also occur in other
   * arrays at other positions, for example 2130969420 sits at 20 here but at 37 in groupAttrIds.
   */
  public static final int[] groupEIds = new int[] {
    16843039,
    16843040,
    16843840,
    2130968647,
    2130968661,
    2130968662,
    2130968663,
    2130968664,
    2130968665,
    2130968667,
    2130968668,
    2130968669,
    2130969034,
    2130969218,
    2130969219,
    2130969220,
    2130969327,
    2130969330,
    2130969331,
    2130969334,
    2130969420,
    2130969423
  };

  /**
   * 42 entries, positions 0 to 41, ascending like every array in this class: the values below
   * 17000000 come first, then the larger ones.
   */
  public static final int[] groupAttrIds = new int[] {
    16842804,
    16842901,
    16842904,
    16842923,
    16843039,
    16843087,
    16843237,
    2130968719,
    2130968720,
    2130968724,
    2130968725,
    2130968727,
    2130968728,
    2130968729,
    2130968731,
    2130968732,
    2130968733,
    2130968734,
    2130968735,
    2130968736,
    2130968737,
    2130968742,
    2130968743,
    2130968744,
    2130968746,
    2130968755,
    2130968756,
    2130968757,
    2130968758,
    2130968759,
    2130968760,
    2130968761,
    2130968931,
    2130969046,
    2130969059,
    2130969063,
    2130969398,
    2130969420,
    2130969423,
    2130969430,
    2130969564,
    2130969575
  };

  /**
   * attrq0 is an array while attrr0 and attrs0 are int positions, so the declared type, not the
   * name pattern, tells the two kinds apart; it has seven entries, positions 0 to 6.
   */
  public static final int[] attrq0 = new int[] {
    2130968718,
    2130968738,
    2130968739,
    2130968740,
    2130969418,
    2130969438,
    2130969439
  };

  /**
   * Two entries, so only positions 0 and 1 are valid.
   */
  public static final int[] attry0 = new int[] {
    2130968751,
    2130968754
  };

  /**
   * Three entries; its middle id 2130969249 is also the single entry of attrT2.
   */
  public static final int[] attrB0 = new int[] {
    2130968752,
    2130969249,
    2130969419
  };

  /**
   * Two entries; its first id is the only entry of attrI0, so position 0 selects the same id in
   * both arrays.
   */
  public static final int[] attrF0 = new int[] {
    2130968659,
    2130968660
  };

  /**
   * Single entry, so 0 is its only valid position.
   */
  public static final int[] attrI0 = new int[] {
    2130968659
  };

  /**
   * Two entries, positions 0 and 1.
   */
  public static final int[] attrK0 = new int[] {
    2130969109,
    2130969196
  };

  /**
   * Three entries, positions 0 to 2.
   */
  public static final int[] attrN0 = new int[] {
    16843017,
    16843264,
    2130969026
  };

  /**
   * Three entries, positions 0 to 2.
   */
  public static final int[] attrR0 = new int[] {
    16843296,
    2130969435,
    2130969436
  };

  /**
   * 21 entries, positions 0 to 20; 16843191 to 16843194 are at positions 1 to 4 here and are also
   * the first four entries of attrC1, at positions 0 to 3 there.
   */
  public static final int[] attrV0 = new int[] {
    16842964,
    16843191,
    16843192,
    16843193,
    16843194,
    16843237,
    2130968647,
    2130968648,
    2130968847,
    2130968917,
    2130969058,
    2130969060,
    2130969061,
    2130969062,
    2130969064,
    2130969065,
    2130969398,
    2130969420,
    2130969423,
    2130969469,
    2130969470
  };

  /**
   * Three entries; the last two, 2130969418 and 2130969439, are also in attrq0 at positions 4 and
   * 6.
   */
  public static final int[] attrp1 = new int[] {
    2130968717,
    2130969418,
    2130969439
  };

  /**
   * Ten entries, positions 0 to 9.
   */
  public static final int[] attrt1 = new int[] {
    16843277,
    2130968871,
    2130968872,
    2130968873,
    2130968874,
    2130969313,
    2130969388,
    2130969667,
    2130969668,
    2130969669
  };

  /**
   * Ten entries; 2130969102, 2130969103 and 2130969115 also occur in attrl2.
   */
  public static final int[] attrC1 = new int[] {
    16843191,
    16843192,
    16843193,
    16843194,
    2130969090,
    2130969102,
    2130969103,
    2130969110,
    2130969111,
    2130969115
  };

  /**
   * Three entries; attrR1 holds the same ids without the middle one, so 2130969643 is at position
   * 2 here but 1 there.
   */
  public static final int[] attrN1 = new int[] {
    2130968701,
    2130968711,
    2130969643
  };

  /**
   * Two entries, positions 0 and 1.
   */
  public static final int[] attrR1 = new int[] {
    2130968701,
    2130969643
  };

  /**
   * Exactly the pair 2130969420, 2130969423, which also appears adjacent and in the same order in
   * groupEIds, groupAttrIds, attrV0, attrl2 and attrJ3.
   */
  public static final int[] attrU1 = new int[] {
    2130969420,
    2130969423
  };

  /**
   * Three entries; the last two match those of attrb2, while the first differs.
   */
  public static final int[] attrX1 = new int[] {
    16843958,
    16844159,
    2130969195
  };

  /**
   * Three entries; its first id 16842804 is also the first entry of groupAttrIds and attrX4.
   */
  public static final int[] attrb2 = new int[] {
    16842804,
    16844159,
    2130969195
  };

  /**
   * Five entries, positions 0 to 4.
   */
  public static final int[] attrf2 = new int[] {
    2130969214,
    2130969216,
    2130969307,
    2130969478,
    2130969598
  };

  /**
   * 35 entries, positions 0 to 34; 16843039 sits at position 3 here but at 0 in attrk3, 2 in
   * attrJ3 and 4 in groupAttrIds.
   */
  public static final int[] attrl2 = new int[] {
    16842931,
    16842964,
    16842973,
    16843039,
    2130968673,
    2130968888,
    2130968889,
    2130968908,
    2130968917,
    2130969039,
    2130969089,
    2130969091,
    2130969093,
    2130969094,
    2130969095,
    2130969096,
    2130969101,
    2130969102,
    2130969103,
    2130969104,
    2130969105,
    2130969106,
    2130969107,
    2130969108,
    2130969112,
    2130969115,
    2130969116,
    2130969268,
    2130969420,
    2130969423,
    2130969472,
    2130969473,
    2130969474,
    2130969475,
    2130969619
  };

  /**
   * Single entry, also found at position 1 of attrB0.
   */
  public static final int[] attrT2 = new int[] {
    2130969249
  };

  /**
   * Single entry, so position 0 is the only valid index.
   */
  public static final int[] attrV2 = new int[] {
    2130969078
  };

  /**
   * Single entry, so position 0 is the only valid index.
   */
  public static final int[] attrX2 = new int[] {
    2130968666
  };

  /**
   * Ten ids from 2130968842 to 2130968852 without 2130968847, which appears in attrV0 instead;
   * entries after 2130968846 therefore sit one lower than their distance from the first id, so
   * 2130968852 is at position 9, not 10.
   */
  public static final int[] attrZ2 = new int[] {
    2130968842,
    2130968843,
    2130968844,
    2130968845,
    2130968846,
    2130968848,
    2130968849,
    2130968850,
    2130968851,
    2130968852
  };

  /**
   * Eight entries, positions 0 to 7.
   */
  public static final int[] attrk3 = new int[] {
    16843039,
    2130968611,
    2130968624,
    2130968644,
    2130968647,
    2130968648,
    2130968917,
    2130969259
  };

  /**
   * 16 entries, positions 0 to 15; the run from 16842901 skips 16842905, so 16842906 is at
   * position 4.
   */
  public static final int[] attrt3 = new int[] {
    16842901,
    16842902,
    16842903,
    16842904,
    16842906,
    16842907,
    16843105,
    16843106,
    16843107,
    16843108,
    16843692,
    16844165,
    2130969014,
    2130969023,
    2130969522,
    2130969573
  };

  /**
   * Single entry.
   */
  public static final int[] attrH3 = new int[] {
    2130969568
  };

  /**
   * 67 entries, positions 0 to 66; its ids come in short consecutive runs such as 2130968677 to
   * 2130968687 at positions 7 to 17, so inserting an id inside a run shifts every later position
   * by one.
   */
  public static final int[] attrJ3 = new int[] {
    16842766,
    16842906,
    16843039,
    16843071,
    16843088,
    16843095,
    16843098,
    2130968677,
    2130968678,
    2130968679,
    2130968680,
    2130968681,
    2130968682,
    2130968683,
    2130968684,
    2130968685,
    2130968686,
    2130968687,
    2130968853,
    2130968854,
    2130968855,
    2130968856,
    2130968857,
    2130968858,
    2130968923,
    2130968924,
    2130968925,
    2130968926,
    2130968927,
    2130968928,
    2130968932,
    2130968933,
    2130968934,
    2130968935,
    2130968936,
    2130968937,
    2130968938,
    2130968941,
    2130969041,
    2130969042,
    2130969043,
    2130969044,
    2130969049,
    2130969050,
    2130969051,
    2130969052,
    2130969338,
    2130969339,
    2130969340,
    2130969341,
    2130969342,
    2130969351,
    2130969352,
    2130969353,
    2130969359,
    2130969360,
    2130969361,
    2130969420,
    2130969423,
    2130969454,
    2130969455,
    2130969456,
    2130969457,
    2130969458,
    2130969482,
    2130969483,
    2130969484
  };

  /**
   * Three entries; 2130968929 and 2130968930 sit at positions 1 and 2.
   */
  public static final int[] attrX4 = new int[] {
    16842804,
    2130968929,
    2130968930
  };
}
