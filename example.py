__import__('string').capwords('jython engine registered')
