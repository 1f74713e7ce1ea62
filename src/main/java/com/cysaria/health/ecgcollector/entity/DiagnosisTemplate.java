package com.cysaria.health.ecgcollector.entity;

/**
 * 诊断模板, 由 DiagnosisTemplateDao 存取. 目前还没有默认模板 (见 LoginModel.initDefaultTemplateDB).
 */
public class DiagnosisTemplate {
    private Long id;
    private String title;
    private String content;

    public DiagnosisTemplate() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
