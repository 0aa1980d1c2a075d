package com.dalrafen.infotainment.da.proxy.data.model

/**
 * Only notificationId is required; id stays null until assigned.
 */
class Template(var id: Int?, val notificationId: Int, val path: String?, val name: String?)
