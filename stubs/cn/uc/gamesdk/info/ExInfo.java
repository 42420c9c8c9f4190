// Stand-in for the UC game SDK's ExInfo: extra arguments of the user centre (none used).
package cn.uc.gamesdk.info;

public class ExInfo {}
