/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

public class ApponintmentList {

}
