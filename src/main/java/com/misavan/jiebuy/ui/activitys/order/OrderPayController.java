/*
 * Empty controller class for the order payment screen; it declares no members.
 */
package com.misavan.jiebuy.ui.activitys.order;

public class OrderPayController {

}
