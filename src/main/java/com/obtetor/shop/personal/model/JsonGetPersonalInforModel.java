/*
 * Response wrapper that adds a GetPersonalInforModel payload as data on top of ResultModel's
 * fields.
 */
package com.obtetor.shop.personal.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonGetPersonalInforModel extends ResultModel implements Serializable {
    public GetPersonalInforModel data;
    private static final long serialVersionUID = 1L;

}
