package com.ralrevan.pipeline;

import com.ralrevan.common.base.GsonBase;

/**
 * The company's settings that the SDK's key holds (CameraInternal.getCompanyConfig).
 */
public class CompanyConfig extends GsonBase {
}
