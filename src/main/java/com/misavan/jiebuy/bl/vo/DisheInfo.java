package com.misavan.jiebuy.bl.vo;

/**
 * 
 * 菜谱
 *
 */
public class DisheInfo {

}
