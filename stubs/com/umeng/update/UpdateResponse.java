// Stand-in for the Umeng update SDK (com.umeng.update): details of an available update. The stand-in
// never finds one, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
