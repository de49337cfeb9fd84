package com.obtetor.common.upload_photo;

/**
 * 头像上传 回调 .
 * 
 */
public interface IUploadPhotoListener {

  /**
   * 头像上传 处理.
   * 
   * @param isSuccess 是否完成.
   */
  public void onUploadClick(boolean isSuccess);
}
