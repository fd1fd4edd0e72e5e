package com.yy.mobile.share;

public class BaseCustomerLogo {
}
