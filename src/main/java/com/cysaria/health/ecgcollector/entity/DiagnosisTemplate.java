package com.cysaria.health.ecgcollector.entity;

/**
 * 诊断模板, 由 DiagnosisTemplateDao 存取. 目前还没有默认模板 (见 LoginModel.initDefaultTemplateDB).
 */
public class DiagnosisTemplate {
    private Long id;

    public DiagnosisTemplate() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
