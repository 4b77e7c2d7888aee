/*
 * Stand-in for the installer framework's file service; only the type of a field here.
 */
package com.installshield.wizard.service.file;

public interface FileService {
}
