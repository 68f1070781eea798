package net.ixletro.android.tasker;

// the scene editors; applyHideStatusBar tells them apart
public class SceneEditElement extends MyActivity
{
}
