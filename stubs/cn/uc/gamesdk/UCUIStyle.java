// Stand-in for the UC game SDK's UCUIStyle.
package cn.uc.gamesdk;

public enum UCUIStyle { STANDARD }
