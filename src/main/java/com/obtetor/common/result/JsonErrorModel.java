/*
 * ResultModel response whose datas starts as an empty ErrorModel rather than null.
 */
package com.obtetor.common.result;

public class JsonErrorModel extends ResultModel {

   public ErrorModel datas = new ErrorModel();
}
