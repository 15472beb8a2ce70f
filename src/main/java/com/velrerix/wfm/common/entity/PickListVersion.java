package com.velrerix.wfm.common.entity;

/**
 * The header that comes with a pick list's items: the same fields as PickList, with updated and
 * published taken from the response.
 */
public class PickListVersion extends PickList {
}
