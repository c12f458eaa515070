// Stand-in for the Qiyu (Unicorn) customer-service SDK: a product shown to the agent.
package com.qiyukf.unicorn.api;

import java.io.Serializable;

public class ProductDetail implements Serializable {
}
