package com.evvolor.minipay;

import java.io.Serializable;

/**
 * The "pay_config" extra that ZhiActivity requires to start. The screen reads nothing from it (its
 * pay code is fixed), so it holds no fields.
 */
public class PayConfig implements Serializable {
    private static final long serialVersionUID = 1L;
}
