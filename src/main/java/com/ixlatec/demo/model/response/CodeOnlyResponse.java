/*
 * Response subtype with no fields of its own beyond Response's.
 */
package com.ixlatec.demo.model.response;

public class CodeOnlyResponse extends Response {
}
