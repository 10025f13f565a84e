package com.veltevio.jni.service;

interface IDeamonService {
    void execTask(String json);
}
